/*
 * Process-wide singleton holding one view id, written by button views when tapped and read by the
 * module to address its events; the id is 0 until first set.
 */
package com.zalmevex.emv.provision;

class DataStore {
    private static final DataStore instance = new DataStore();
    private int viewId;

    static DataStore getInstance() {
        return DataStore.instance;
    }

    private DataStore(){}

    int getViewId(){
        return viewId;
    }

    void setViewId(int viewId){
        this.viewId = viewId;
    }
}
