package com.brirarix.utility;

import android.text.TextUtils;

import com.brirarix.constants.ApplicationConstants;
import com.brirarix.interfaces.LocalDataStore;
import com.brirarix.models.requests.subclasses.Config;

/**
 * The app's settings, kept in LocalDataStore under the ApplicationConstants keys so that they
 * outlive the process. LocalDataStore's context must be set first (VposModule does this).
 */
public class GlobalApplicationVariables {

    private static GlobalApplicationVariables ourInstance = new GlobalApplicationVariables();

    public static GlobalApplicationVariables getInstance() {
        return ourInstance;
    }

    private GlobalApplicationVariables() {
    }

    /**
     * Stores every value of the config; employeeId and debug may be left out (stored as null),
     * but the url, deviceId and region that the card calls read may not.
     */
    public void setConfig(Config config) {
        if (config == null) {
            throw new IllegalArgumentException("No config given.");
        }
        if (TextUtils.isEmpty(config.url) || TextUtils.isEmpty(config.deviceId) || config.region == null) {
            throw new IllegalArgumentException("The config needs url, deviceId and region.");
        }
        LocalDataStore store = LocalDataStore.getInstance();
        store.storeString(ApplicationConstants.NEXTLINK_URL, config.url);
        store.storeString(ApplicationConstants.NEXTLINK_EMPLOYEEID, config.employeeId);
        store.storeString(ApplicationConstants.NEXTLINK_DEVICEID, config.deviceId);
        store.storeString(ApplicationConstants.NEXTLINK_REGION, config.region == null ? null : config.region.toString());
        store.storeString(ApplicationConstants.NEXTLINK_DEBUG, config.debug == null ? null : config.debug.toString());
    }

    public void setAuthToken(String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("No auth token given.");
        }
        LocalDataStore.getInstance().storeString(ApplicationConstants.AUTH_TOKEN, token);
    }

    public String getAuthToken() {
        return LocalDataStore.getInstance().getStringValue(ApplicationConstants.AUTH_TOKEN);
    }

    public String getServerURL() {
        return LocalDataStore.getInstance().getStringValue(ApplicationConstants.NEXTLINK_URL);
    }

    public String getDeviceId() {
        return LocalDataStore.getInstance().getStringValue(ApplicationConstants.NEXTLINK_DEVICEID);
    }

    public String getRegion() {
        return LocalDataStore.getInstance().getStringValue(ApplicationConstants.NEXTLINK_REGION);
    }

    public boolean isDebug() {
        return LocalDataStore.getInstance().getBooleanDefaultFalse(ApplicationConstants.NEXTLINK_DEBUG);
    }
}
