/*
 * Builds status results and renders them as a JSON string. Each static factory starts from
 * getBaseResult, which sets code to the status constant's name and takes message from
 * MessageConstants, then fills trace and data. getExceptionMessage turns an exception into trace
 * text. toString embeds data raw when it parses as a JSON object or array, and quotes it
 * otherwise.
 */
package com.brirarix.models;

import com.brirarix.constants.MessageConstants;
import com.brirarix.constants.StatusConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskResult {
    public String code;
    public String message;
    public String trace = "";

    /**
     * Empty by default, and an empty string parses as neither an object nor an array, so toString
     * emits "data":"" unless a factory sets it.
     */
    public String data = "";

    public static TaskResult getSuccess(StatusConstants status, String data) {
        TaskResult taskResult = TaskResult.getBaseResult(status);
        taskResult.trace = "";
        taskResult.data = data;
        return taskResult;
    }

    /**
     * Only trace is filled here; data keeps its empty default.
     */
    public static TaskResult getException(StatusConstants status, Exception ex) {
        TaskResult taskResult = TaskResult.getBaseResult(status);
        taskResult.trace = getExceptionMessage(ex);
        return taskResult;
    }

    public static TaskResult getError(StatusConstants status, String data, Exception ex) {
        TaskResult taskResult = TaskResult.getBaseResult(status);
        taskResult.trace = getExceptionMessage(ex);
        taskResult.data =  data;
        return taskResult;
    }

    /**
     * Returns "No exception" for null, and the exception's message when it has one. Otherwise it
     * returns a prefix plus toString, which includes the class name.
     */
    public static String getExceptionMessage(Exception ex) {
        String exceptionMessage = "No exception";

        if(ex != null) {
            String exceptionDescription = ex.toString();

            if(ex.getMessage() == null)
                exceptionMessage = "No exception description: " + exceptionDescription;
            else {
                exceptionMessage = ex.getMessage();
            }
        }

        return exceptionMessage;
    }

    private static TaskResult getBaseResult(StatusConstants status) {
        TaskResult taskResult = new TaskResult();
        taskResult.code = status.name();
        taskResult.message = MessageConstants.getMessage(status);
        return taskResult;
    }

    @Override
    public String toString() {
        JSONObject obj = null;
        JSONArray jsonArr = null;
        // An object is tried first and an array only if that fails, so at most one of obj and
        // jsonArr ends up non-null.
        try {
            obj = new JSONObject(this.data);
        }
        catch(JSONException e) {
            try {
                jsonArr = new JSONArray(this.data);
            } catch (JSONException ex) {
                // Not JSON: data is emitted as a quoted string below.
            }
        }
        // Example: data "[1,2]" fails as an object, parses as an array and gives "data":[1,2].
        // Data "abc" fails both and gives "data":"abc". Code, trace and message are inserted as
        // they stand between quotes.
        String returnStr = obj != null ?
                           "{\"code\":"+ "\"" +this.code + "\",\"trace\":" + "\"" + this.trace + "\",\"message\":"+ "\"" + this.message + "\",\"data\":" + obj + "}" :
                           jsonArr != null ?
                           "{\"code\":"+ "\"" + this.code + "\",\"trace\":" + "\"" + this.trace + "\",\"message\":"+ "\"" + this.message + "\",\"data\":" + jsonArr + "}" :
                           "{\"code\":"+ "\"" + this.code + "\",\"trace\":" + "\"" + this.trace + "\",\"message\":"+ "\"" + this.message + "\",\"data\":" + "\"" + this.data + "\"}";
        return returnStr;
    }
}
