/*
 * Records one API call's request URL and body, its response body and status code, and an error
 * object. Jackson leaves null fields out when serializing it.
 */
package com.brirarix.models;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class APIResult {
    public String requestURL;
    public String requestBody;
    //  json returned from server.
    public String responseBody;
    public int responseCode;

    public APIException exception;

    public APIResult() {
        // -1 stays until a real response code is assigned.
        responseCode = -1;

        requestBody = "Empty";
        responseBody= "";

        exception = new APIException();

        exception.message = "Error occured while processing. Please try again...";
    }
}
