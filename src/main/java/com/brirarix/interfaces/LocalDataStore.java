/*
 * Stores and reads string values in one private SharedPreferences file through a static singleton.
 * setContext must run before getInstance, because getInstance opens the preferences from the
 * stored context and creates a fresh editor on every call. The instance methods use only those
 * static fields, so each read or write depends on getInstance having run first. Booleans are kept
 * as strings and parsed when read.
 */
package com.brirarix.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDataStore {

    private static LocalDataStore ourInstance = new LocalDataStore();

    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor preferencesEditor = null;
    private static Context appContext = null;

    public static void setContext(Context context) {
        appContext = context;
    }


    public static LocalDataStore getInstance() {
        // Without a prior setContext call, appContext is null and this line throws.
        preferences = appContext.getSharedPreferences("NEXTLINK_LOCAL_DATA_STORE", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return ourInstance;
    }


    private LocalDataStore() {
    }


    public void storeString(String key, String val) {
        preferencesEditor.putString(key, val);
        // commit writes synchronously, so the value is on disk before storeString returns.
        preferencesEditor.commit();
    }

    public String getStringValue(String key) {
        String returnVal = preferences.getString(key, null);
        return returnVal;
    }

    /**
     * A missing key yields true; any stored text other than "true" (case ignored) yields false.
     */
    public boolean getBooleanDefaultTrue(String key) {
        boolean returnVal = true;
        Object objFlag = preferences.getString(key, null);

        if(objFlag != null) {
            returnVal = Boolean.parseBoolean(objFlag.toString());
        }
        return returnVal;
    }

    public boolean getBooleanDefaultFalse(String key) {
        boolean returnVal = false;
        Object objFlag = preferences.getString(key, null);

        if(objFlag != null) {
            returnVal = Boolean.parseBoolean(objFlag.toString());
        }
        return returnVal;
    }


}
