/*
 * Holds string keys, each equal to its own constant name, for an auth token and a group of
 * NEXTLINK settings.
 */
package com.brirarix.constants;

public interface ApplicationConstants {
    String AUTH_TOKEN = "AUTH_TOKEN";

    /*
    	Nextlink constants
    */
    String NEXTLINK_URL = "NEXTLINK_URL";
	String NEXTLINK_EMPLOYEEID = "NEXTLINK_EMPLOYEEID";
	String NEXTLINK_DEVICEID = "NEXTLINK_DEVICEID";
	String NEXTLINK_REGION = "NEXTLINK_REGION";
	String NEXTLINK_DEBUG = "NEXTLINK_DEBUG";
	String NEXTLINK_LOCAL_DATA_STORE = "NEXTLINK_LOCAL_DATA_STORE";
}
