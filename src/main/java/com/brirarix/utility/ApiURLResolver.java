/*
 * A singleton that turns an API path into a full URL by prefixing the configured server URL.
 */
package com.brirarix.utility;

import com.brirarix.interfaces.URLConstants;

public class ApiURLResolver implements URLConstants {
    private static ApiURLResolver ourInstance = new ApiURLResolver();

    private GlobalApplicationVariables storedVariables = null;
    private ApiURLResolver(){
        this.storedVariables = GlobalApplicationVariables.getInstance();
    }

    public static ApiURLResolver getInstance() {

        return ourInstance;
    }

    @Override
    public String getApiURL(String url) {
        // The server URL is read on each call, and the path is appended with no separator, so it
        // must begin with "/".
        return GlobalApplicationVariables.getInstance().getServerURL() + url;
    }

}
