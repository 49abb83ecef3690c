package com.brirarix.utility;

import android.util.Log;

import com.brirarix.models.LogRecord;

import java.util.List;

/**
 * Debug output to the system log, and the API call history kept by DBHelper.
 */
public class LogHelper {

    private static LogHelper ourInstance = new LogHelper();

    public static LogHelper getInstance() {
        return ourInstance;
    }

    private LogHelper() {
    }

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Stores one API exchange. The card UID, session id and terminal responses stored with it are
     * the current ones (see DBHelper.insertLog).
     */
    public void createLogRecord(String apiName, String requestURL, String requestBody, String responseBody,
                                String result, String terminalCommands, String terminalResponse) {
        LogRecord log = new LogRecord();
        log.apiName = apiName;
        log.requestURL = requestURL;
        log.requestBody = requestBody;
        log.responseBody = responseBody;
        log.result = result;
        log.terminalCommands = terminalCommands;
        log.terminalResponse = terminalResponse;
        new DBHelper().insertLog(log);
    }

    public List<LogRecord> getLogs() {
        return new DBHelper().getLogs();
    }

    public Integer deleteLogs() {
        return new DBHelper().deleteLogs();
    }
}
