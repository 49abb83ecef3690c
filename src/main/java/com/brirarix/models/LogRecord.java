/*
 * Holds one logged API exchange: session and card identifiers, API name, request, response,
 * result, time added and terminal command traffic.
 */
package com.brirarix.models;

public class LogRecord {
    public Integer recordId;
    public String sessionUID;
    public String cardUID;
    public String apiName;

    public String requestURL;
    public String requestBody;
    public String responseBody;
    public String result;
    public String addedDate;

    public String terminalCommands;
    public String terminalResponse;
}
