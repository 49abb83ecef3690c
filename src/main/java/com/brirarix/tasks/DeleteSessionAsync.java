/*
 * Closes the current server session with a DELETE to /session, reusing DataFetchAsync's reply
 * handling. The request body carries any terminal responses left from the last APDU run. Since
 * actionType is SESSION_CLOSE, the inherited report methods send no callback, and the overridden
 * outcome handlers only log and then clear the session ID, UUID and the close-in-progress flag. A
 * 200 reply whose responseCode is neither "ok" nor "error" reaches none of these handlers, so the
 * session values stay set.
 */
package com.brirarix.tasks;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brirarix.interfaces.ActionType;
import com.brirarix.models.APIResult;
import com.brirarix.models.TaskResult;
import com.brirarix.models.requests.BaseRequest;
import com.brirarix.models.requests.DeleteSessionRequest;
import com.brirarix.utility.ApiURLResolver;
import com.brirarix.utility.CustomHttpHelper;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.LogHelper;
import com.brirarix.utility.TransientVariables;

import java.util.HashMap;
import java.util.Map;

public class DeleteSessionAsync extends DataFetchAsync {

    /**
     * Separate mapper that hides the parent's field; this class's doInBackground uses this one.
     */
    ObjectMapper mapper = new ObjectMapper();

    public DeleteSessionAsync(){
        // The in-progress flag is raised when the task is constructed, not when it runs.
        TransientVariables.getInstance().setSessionCloseInProgress(true);
        // Set here because the overridden doInBackground never calls setActionType.
        actionType = ActionType.SESSION_CLOSE;
        isOpenSessionCall = false;
    }

    @Override
    protected APIResult doInBackground(BaseRequest... params) {

        LogHelper.printDebugLog("DELETE", "Delete Session Called!");

        String url = ApiURLResolver.getInstance().getApiURL("/session");

        Map<String, String> headers = new HashMap<>(4);
        headers.put("x-cub-device", GlobalApplicationVariables.getInstance().getDeviceId());
        headers.put("x-cub-ext-auth", GlobalApplicationVariables.getInstance().getAuthToken());

        if(TransientVariables.getInstance().getSessionID() != null && TransientVariables.getInstance().getSessionUUID() != null){
            headers.put("x-cub-sessionid", TransientVariables.getInstance().getSessionID());
            headers.put("x-cub-uid", TransientVariables.getInstance().getSessionUUID());
        }

        DeleteSessionRequest deleteSessionPostRequest = new DeleteSessionRequest();

        //Let's add terminalResponses if we have them left from the last execution
        deleteSessionPostRequest.terminalResponses = TransientVariables.getInstance().getTrmResponses();

        String json = null;
        try {
            json = mapper.writeValueAsString(deleteSessionPostRequest);
        } catch (Exception ex) {
            LogHelper.printDebugLog("Delete Session Error: ", TaskResult.getExceptionMessage(ex));
        }

        // Sent as DELETE with a JSON body rather than a post.
        return CustomHttpHelper.delete(url, json, headers);
    }

    @Override
    protected void onSuccess(String result){
        LogHelper.printDebugLog("Session DELETE Done: ", result);
        resetSession();
    }

    @Override
    protected void onError(String result){
        LogHelper.printDebugLog("Session DELETE Error: ", result);
        resetSession();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onException(Exception ex){
        LogHelper.printDebugLog("Session DELETE Exception:", ex.getMessage());
        resetSession();
    }

    /**
     * Clearing both IDs makes later requests omit the session headers and stops deleteSession from
     * starting another close.
     */
    private void resetSession(){
        TransientVariables.getInstance().setSessionUUID(null);
        TransientVariables.getInstance().setSessionID(null);
        TransientVariables.getInstance().setSessionCloseInProgress(false);
    }

}
