package com.quadarix;

/**
 * DataStore.java
 *
 * This class is intended as a data store for local views
 */

class DataStore {
    /**
     * One shared instance; it holds only the most recently clicked button's id.
     */
    private static final DataStore instance = new DataStore();
    private int viewId;

    static DataStore getInstance() {
        return instance;
    }

    private DataStore() {}

    int getViewId() {
        return viewId;
    }
    void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
