/*
 * Posts an NXP digitization reference refresh request to its endpoint and reports the outcome
 * through a React callback. It sends no session headers, only the device ID, auth token and a
 * fresh random UID. The reply is judged only by HTTP status: 200 becomes a success TaskResult
 * carrying the body, anything else an error TaskResult.
 */
package com.brirarix.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.facebook.react.bridge.Callback;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brirarix.constants.StatusConstants;
import com.brirarix.interfaces.ICallback;
import com.brirarix.models.APIResult;
import com.brirarix.models.TaskResult;
import com.brirarix.models.requests.NxpDigitizationRefreshRequest;
import com.brirarix.utility.ApiURLResolver;
import com.brirarix.utility.CustomHttpHelper;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DigitizationRefreshAsync extends AsyncTask<NxpDigitizationRefreshRequest, String, APIResult> implements ICallback {

    ObjectMapper mapper = new ObjectMapper();
    Callback callback = null;

    @SuppressLint("LongLogTag")
    @Override
    protected APIResult doInBackground(NxpDigitizationRefreshRequest... requests) {

        Map<String, String> headers = new HashMap<>(3);
        headers.put("x-cub-device", GlobalApplicationVariables.getInstance().getDeviceId());
        // A new random UUID is generated for every call instead of the stored session UUID.
        headers.put("x-cub-uid", UUID.randomUUID().toString());
        headers.put("x-cub-ext-auth", GlobalApplicationVariables.getInstance().getAuthToken());

        String json = null;

        try {
            // Only the first request is serialized; if serialization fails, null is posted.
            json = mapper.writeValueAsString(requests[0]);
        } catch (Exception ex) {
            LogHelper.printDebugLog("Digitization Request Error: ", TaskResult.getExceptionMessage(ex));
        }

        return CustomHttpHelper.post(ApiURLResolver.getInstance().getApiURL("/card/nxp/digitizationreference/refresh"), json, headers);
    }

    @Override
    protected void onPostExecute(APIResult result) {

        // The body is not parsed, so a 200 reply with an error inside it is still reported as
        // success.
        if(result.responseCode == 200){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.NXP_DIGITIZATION_URI_REFRESH_SUCCESS, result.responseBody).toString());
        }else{
            safeExecuteCallback(TaskResult.getError(StatusConstants.NXP_DIGITIZATION_URI_REFRESH_ERROR, result.responseBody, null).toString());
        }
    }

    @Override
    public void registerCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Exceptions from invoke, such as from a callback that was already invoked, are logged rather
     * than thrown from onPostExecute.
     */
    private void safeExecuteCallback(String result){
        try{
            if(callback != null) {
                callback.invoke(result);
            }else{
                LogHelper.printDebugLog("No Invocation", "Callback is null. Check why it that happening!");
            }
        }catch(Exception ex){
            LogHelper.printDebugLog("Double Invocation", ex.getMessage());
        }
    }
}
