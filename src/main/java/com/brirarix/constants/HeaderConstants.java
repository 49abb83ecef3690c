/*
 * Holds HTTP header names, default header values and request method names as string constants for
 * building requests.
 */
package com.brirarix.constants;

public interface HeaderConstants {

        String X_CUB_UID = "x-cub-uid";
        String X_CUB_APPID = "x-cub-appid";
        String X_CUB_DEVICE = "x-cub-device";
        String X_CUB_EXT_AUTH = "x-cub-ext-auth";
        String X_CUB_SESSION_ID = "x-cub-sessionid";
        String X_CUB_HEADER = "x-cub-hdr";

        String CONTENT_TYPE = "Content-Type";
        String CONTENT_TYPE_JSON = "application/json";
        String AUTHORIZATION_HEADER = "Authorization";
        String X_AUTH_TOKEN_HEADER = "X-Auth-Token";

    /*
    *   Header values
    * */

    String X_CUB_UID_VALUE = "UID_PLACEHOLDER";
    String X_CUB_APPID_VALUE = "APP_ID_PLACEHOLDER";
    String X_CUB_DEVICE_VALUE = "SOATest";
    /**
     * JSON text with uid and device fields, paired by name with the X_CUB_HEADER header name.
     */
    String X_CUB_HEADER_VALUE = "{ \"uid\" : \"uid_placeholder\", \"device\" : \"device_id_placeholder\"}";
    String AUTHORIZATION_HEADER_VALUE = "Basic BASIC_AUTH_PLACEHOLDER";


    /*
            Request methods
     */
    String REQUEST_METHOD_POST = "POST";
    String REQUEST_METHOD_GET = "GET";
    String REQUEST_METHOD_PUT = "PUT";

}
