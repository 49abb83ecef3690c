/*
 * Posts a JSON request to a card API endpoint chosen by the request's concrete type, then acts on
 * the reply on the UI thread. doInBackground fixes actionType and request, adds session headers
 * from TransientVariables and device and auth headers from GlobalApplicationVariables, and posts.
 * onPostExecute decodes optional Base64 TLV terminal commands for ExecuteAPDUAsync and may chain a
 * new DataFetchAsync for the next workflow step. Results go through onSuccess, onError or
 * onException, which may start DeleteSessionAsync and then invoke the registered React callback
 * with a TaskResult string, so registerCallback should come before execute.
 */
package com.brirarix.tasks;

import android.os.AsyncTask;

import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.util.Base64;
import com.facebook.react.bridge.Callback;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brirarix.constants.StatusConstants;
import com.brirarix.interfaces.ActionType;
import com.brirarix.interfaces.ICallback;
import com.brirarix.models.APIResult;
import com.brirarix.models.TaskResult;
import com.brirarix.models.requests.BaseRequest;
import com.brirarix.models.requests.CardLoadPassRequest;
import com.brirarix.models.requests.CardLoadValueRequest;
import com.brirarix.models.requests.CardSummaryRequest;
import com.brirarix.models.requests.ConvertCardRequest;
import com.brirarix.models.requests.NxpCardReadRequest;
import com.brirarix.models.requests.NxpHotlistCardRequest;
import com.brirarix.models.requests.ProductCatalogRequest;
import com.brirarix.utility.ApiURLResolver;
import com.brirarix.utility.CustomHttpHelper;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.LogHelper;
import com.brirarix.utility.TransientVariables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFetchAsync extends AsyncTask<BaseRequest, String, APIResult> implements ICallback{

    /**
     * React callback that receives the final TaskResult string; it is also handed to every chained
     * DataFetchAsync and ExecuteAPDUAsync so the whole workflow reports to one caller.
     */
    Callback callback = null;
    /**
     * Stays NONE when the request matches no known type, which selects the default session URL in
     * getURL and makes every report method send nothing.
     */
    ActionType actionType = ActionType.NONE;
    /**
     * When true, getRequest forces the first workflow step and the action-specific reply branches
     * are skipped; an OK reply is then reported only when actionType is NONE.
     */
    boolean isOpenSessionCall = false;
    ObjectMapper mapper = new ObjectMapper();
    /**
     * Kept so getRequest can update this same object with terminal responses and the next step,
     * then resend it.
     */
    private BaseRequest request = null;

    @Override
    protected APIResult doInBackground(BaseRequest... requests) {
        // Only the first request is used; calling execute with no arguments would throw
        // ArrayIndexOutOfBoundsException here.
        setActionType(requests[0]);
        setRequest(requests[0]);

        Map<String, String> headers = new HashMap<>(4);
        // Session headers are sent only when both the session ID and UUID are set; a half-set
        // session sends neither.
        if(TransientVariables.getInstance().getSessionID() != null && TransientVariables.getInstance().getSessionUUID() != null){
            headers.put("x-cub-sessionid", TransientVariables.getInstance().getSessionID());
            headers.put("x-cub-uid", TransientVariables.getInstance().getSessionUUID());
        }
        headers.put("x-cub-device", GlobalApplicationVariables.getInstance().getDeviceId());
        headers.put("x-cub-ext-auth", GlobalApplicationVariables.getInstance().getAuthToken());

        // If serialization fails, json stays null and the post still goes out, so the server
        // decides how to answer.
        String json = null;
        try {
            json = mapper.writeValueAsString(request);
            LogHelper.printDebugLog("Action: ", actionType.name());
            LogHelper.printDebugLog("Request: ", json);
        } catch (Exception ex) {
            LogHelper.printDebugLog("Data Fetch Error: ", TaskResult.getExceptionMessage(ex));
        }

        //After we have created the VPOS request, let's post the data it to API
        return CustomHttpHelper.post(getURL(), json, headers);
    }

    @Override
    protected void onPostExecute(APIResult result) {

        LogHelper.printDebugLog(actionType.name(), result.responseBody);

        LogHelper.getInstance().createLogRecord(actionType.name(), result.requestURL, result.requestBody, result.responseBody, "", "", "");

        // Any status other than 200 goes straight to onError with the raw body, without trying to
        // parse it.
        if(result.responseCode == 200){
            try {
                String terminalCommands = null;
                JSONObject responseObject = new JSONObject(result.responseBody);
                // The hook runs before responseCode is read, so an override sees every 200 body,
                // even one without a "result" object.
                onDataFetchSuccess(responseObject);
                // A missing "result" object or "responseCode" throws JSONException, which the
                // outer catch turns into onException.
                String responseCode = responseObject.getJSONObject("result").getString("responseCode");

                try {
                    terminalCommands = responseObject.getJSONObject("result").getString("terminalCommands");
                } catch (JSONException ex) {
                    LogHelper.printDebugLog("No terminalCommands", "That should be okay as terminalCommands might not have been needed after all!");
                }

                // Commands travel as Base64 text that decodes to a TLV structure, from which
                // TrmCommands is built.
                if(terminalCommands != null && terminalCommands.length() > 0){
                    byte[] terminalCommandsArray = Base64.decode(terminalCommands);
                    TLV terminalCommandsTLV = TLV.fromByteArray(terminalCommandsArray);
                    TrmCommands commands = TrmCommands.fromTLV(terminalCommandsTLV);

                    // Each command is logged separately so a toString failure on one does not stop
                    // the others or the APDU run.
                    for(TrmCommand cmd: commands){
                        try{
                            LogHelper.printDebugLog(actionType.name() + " Command: ", cmd.toString() );
                        }catch(Exception ex){
                            LogHelper.printDebugLog("Error logging Command: ", ex.getMessage() );
                        }
                    }

                    // ExecuteAPDUAsync gets the action, response code and session flag plus the
                    // request updated by getRequest, so it can continue the workflow after the
                    // card exchange.
                    if(commands != null && commands.getSize() > 0) {
                        ExecuteAPDUAsync payTask = new ExecuteAPDUAsync(actionType, responseCode, isOpenSessionCall);
                        payTask.registerCallback(callback);
                        payTask.setRequest(getRequest(responseObject));
                        payTask.execute(commands);
                    }
                }else{
                    // Clearing stale terminal responses stops getRequest and DeleteSessionAsync
                    // from resending answers from an earlier command run.
                    TransientVariables.getInstance().setTrmResponses(null);
                }

                //Process action specific responses
                if(actionType == ActionType.NXP_CARD_READ && !isOpenSessionCall){

                    try {
                        // The workflow ID is kept between taps; a reply without one leaves the
                        // stored value unchanged.
                        String workflowId = responseObject.getJSONObject("result").getString("workflowId");
                        if (workflowId != null) {
                            TransientVariables.getInstance().setWorkflowId(workflowId);
                        }
                    } catch (JSONException ex) {
                        LogHelper.printDebugLog("No workflowId", "Did the workflow just complete?");
                    }

                    // An error reply is reported here with the stored workflowId added, then the
                    // ID is cleared so the next read starts fresh; OK replies for this action are
                    // reported by the final else branch.
                    if(responseCode.toLowerCase().contentEquals("error")){
                        LogHelper.printDebugLog("ERROR (Response Code): ", result.responseBody);
                        onError(addExtraDataToJSONResponse(result.responseBody, "workflowId", TransientVariables.getInstance().getWorkflowId()));
                        TransientVariables.getInstance().setWorkflowId("");
                    }

                }

                // NXP_CARD_READ is not part of this chain, so its replies also reach the final
                // else branch, which leaves their errors to the block above.
                if(actionType == ActionType.CONVERT_CARD && !isOpenSessionCall){

                    try {
                        // rmpAttemptId appears only in some steps, so the stored value is
                        // overwritten only when a reply carries one.
                        String rmpAttemptId = responseObject.getJSONObject("result").getString("rmpAttemptId");
                        if (rmpAttemptId != null) {
                            TransientVariables.getInstance().setRmpAttemptId(rmpAttemptId);
                        }
                    } catch (JSONException ex) {
                        LogHelper.printDebugLog("No rmpAttemptId", "That's okay as rmpAttemptId isn't returned in all the steps! We set it when we get it.");
                    }

                    if(responseCode.toLowerCase().contentEquals("ok")){
                        String nextStep = null;
                        try {
                            nextStep = responseObject.getJSONObject("result").getString("nextStep");
                        } catch (JSONException ex) {
                            LogHelper.printDebugLog("No next step", ex.getMessage());
                        }

                        // A missing nextStep means the workflow finished: success is reported with
                        // the stored rmpAttemptId added, and the ID is then cleared.
                        if(nextStep == null) {
                            LogHelper.printDebugLog("OK (Response Code): ", result.responseBody);
                            onSuccess(addExtraDataToJSONResponse(result.responseBody, "rmpAttemptId", TransientVariables.getInstance().getRmpAttemptId()));
                            TransientVariables.getInstance().setRmpAttemptId("");
                        }else{
                            // Only when there are no terminal commands does this task request the
                            // next step itself; otherwise ExecuteAPDUAsync carries the workflow
                            // on.
                            if(terminalCommands == null || (terminalCommands != null && terminalCommands.length() == 0)) {
                                //There are still some steps in the workflow
                                DataFetchAsync callAgainTask = new DataFetchAsync();
                                callAgainTask.registerCallback(callback);
                                callAgainTask.execute(getRequest(responseObject));
                            }
                        }

                    }else if(responseCode.toLowerCase().contentEquals("error")){
                        LogHelper.printDebugLog("ERROR (Response Code): ", result.responseBody);
                        onError(addExtraDataToJSONResponse(result.responseBody, "rmpAttemptId", TransientVariables.getInstance().getRmpAttemptId()));
                        TransientVariables.getInstance().setRmpAttemptId("");
                    }
                }else if(actionType == ActionType.NXP_HOTLIST_CARD && !isOpenSessionCall){
                    if(responseCode.toLowerCase().contentEquals("ok")){
                        String nextStep = null;
                        try {
                            nextStep = responseObject.getJSONObject("result").getString("nextStep");
                        } catch (JSONException ex) {
                            LogHelper.printDebugLog("No next step", ex.getMessage());
                        }

                        // Same rule as the convert flow: no nextStep means done, a nextStep
                        // without terminal commands means this task calls the API again.
                        if(nextStep == null) {
                            LogHelper.printDebugLog("OK (Response Code): ", result.responseBody);
                            onSuccess(result.responseBody);
                        }else if(terminalCommands == null || terminalCommands.length() == 0){
                            //There are still some steps in the workflow
                            DataFetchAsync callAgainTask = new DataFetchAsync();
                            callAgainTask.registerCallback(callback);
                            callAgainTask.execute(getRequest(responseObject));
                        }

                    }else if(responseCode.toLowerCase().contentEquals("error")){
                        LogHelper.printDebugLog("ERROR (Response Code): ", result.responseBody);
                        onError(result.responseBody);
                    }else if(responseCode.toLowerCase().contentEquals("continue")){
                        // Unlike the OK branch, "continue" re-calls only when terminalCommands was
                        // present and empty; a reply without the key does nothing here.
                        if(terminalCommands != null && terminalCommands.length() == 0) {
                            //There are still some steps in the workflow
                            DataFetchAsync callAgainTask = new DataFetchAsync();
                            callAgainTask.registerCallback(callback);
                            callAgainTask.execute(getRequest(responseObject));
                        }
                    }
                }else{
                    // Example: an OK reply for CARD_SUMMARY with isOpenSessionCall false reports
                    // success; with isOpenSessionCall true it reports only if actionType is NONE.
                    if(responseCode.toLowerCase().contentEquals("ok") && (!isOpenSessionCall || isOpenSessionCall && actionType == ActionType.NONE)){
                        LogHelper.printDebugLog("OK (Response Code): ", result.responseBody);
                        onSuccess(result.responseBody);
                    }else if(responseCode.toLowerCase().contentEquals("error") && !(actionType == ActionType.NXP_CARD_READ && !isOpenSessionCall)){
                        LogHelper.printDebugLog("ERROR (Response Code): ", result.responseBody);
                        onError(result.responseBody);
                    }
                }

            }catch(Exception ex){
                LogHelper.printDebugLog("Exception: ", TaskResult.getExceptionMessage(ex));
                onException(ex);
            }
        }else{
            LogHelper.printDebugLog("Error (API): ", result.responseBody);
            onError(result.responseBody);
        }
    }

    @Override
    public void registerCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Called with every parsed 200 reply before any branching, so an override can inspect the raw
     * response.
     */
    protected void onDataFetchSuccess(JSONObject responseObject){
        //Does nothing by default; subclasses may override.
    }

    /**
     * The body is passed on so deleteSession can honour the server's closeSessionRequired flag
     * before the callback runs.
     */
    protected void onSuccess(String result){
        deleteSession(result);
        reportSuccess(result);
    }

    /**
     * Passing null makes deleteSession skip the flag check and close any open session.
     */
    protected  void onError(String result){
        deleteSession(null);
        reportError(result);
    }

    protected void onException(Exception ex){
        deleteSession(null);
        reportException(ex);
    }

    protected void setRequest(BaseRequest request) {
        this.request = request;
    }

    /**
     * Precondition: request must be the subclass that matches actionType, which holds when both
     * were set from the same request in doInBackground; the casts below depend on it.
     */
    protected BaseRequest getRequest(JSONObject result) {

        if(this.request != null) {
            // Attaches the latest card answers so the next API call or APDU run sends them to the
            // server.
            this.request.terminalResponses = TransientVariables.getInstance().getTrmResponses();
        }

        String nextStep = null;
        if(actionType == ActionType.CONVERT_CARD){
            try {
                nextStep = result.getJSONObject("result").getString("nextStep");
            } catch (JSONException ex) {
                LogHelper.printDebugLog("nextStep Exception", ex.getMessage());
            }

            ((ConvertCardRequest) this.request).nextStep = isOpenSessionCall ? "PhysicalCardRead" : nextStep;
            ((ConvertCardRequest) request).rmpAttemptId = TransientVariables.getInstance().getRmpAttemptId();
        }else if(actionType == ActionType.NXP_CARD_READ){
            String workflowId = null;
            try {
                // A reply without workflowId sets the request field to null.
                workflowId = result.getJSONObject("result").getString("workflowId");
            } catch (JSONException ex) {
                LogHelper.printDebugLog("workflowId Exception", ex.getMessage());
            }

            //Set from result
            ((NxpCardReadRequest) request).workflowId = workflowId;
        }else if(actionType == ActionType.NXP_HOTLIST_CARD){
            try {
                nextStep = result.getJSONObject("result").getString("nextStep");
            } catch (JSONException ex) {
                LogHelper.printDebugLog("nextStep Exception", ex.getMessage());
            }

            // An open-session call always starts the hotlist flow at "InitiatePhysicalCardRead",
            // ignoring the reply's nextStep.
            if(isOpenSessionCall){
                nextStep = "InitiatePhysicalCardRead";
            }

            ((NxpHotlistCardRequest) request).nextStep = nextStep;
        }
        return this.request;
    }

    /**
     * Example: a success body {"result":{"closeSessionRequired":false}} keeps the session; a null
     * result, a body without that field, or an unparsable body deletes it.
     */
    protected void deleteSession(String result){
        boolean continueDeleteSession = true;

        if(result != null){
            try{
                JSONObject jsonObject = new JSONObject(result);
                continueDeleteSession = jsonObject.getJSONObject("result").getBoolean("closeSessionRequired");
            }catch(JSONException ex){
                continueDeleteSession = true;
            }
        }

        // Deletion starts only when a session ID exists.
        if(TransientVariables.getInstance().getSessionID() != null && continueDeleteSession){
            //Delete the session
            new DeleteSessionAsync().execute();
        }
    }

    /**
     * The first matching type wins; an unmatched request leaves actionType unchanged.
     */
    protected void setActionType(BaseRequest request){
        if(request instanceof CardSummaryRequest) {
            actionType = ActionType.CARD_SUMMARY;
        }else if(request instanceof ProductCatalogRequest) {
            actionType = ActionType.PRODUCT_CATALOG;
        }else if(request instanceof CardLoadValueRequest) {
            actionType = ActionType.ADD_VALUE;
        }else if(request instanceof CardLoadPassRequest) {
            actionType = ActionType.ADD_PASS;
        }else if(request instanceof ConvertCardRequest){
            actionType = ActionType.CONVERT_CARD;
        }else if(request instanceof NxpCardReadRequest){
            actionType = ActionType.NXP_CARD_READ;
        }else if(request instanceof NxpHotlistCardRequest){
            actionType = ActionType.NXP_HOTLIST_CARD;
        }
    }

    private String getURL(){

        // Default URL for NONE and any other unlisted action; it keeps its placeholder query
        // values as written.
        String url = "/session?region=region_id_placeholder&deviceId=device_id_placeholder&cscUID=card_uid_placeholder&sak=sak_placeholder";

        if (actionType == ActionType.CARD_SUMMARY) {
            url = "/card/summary";
        }else if(actionType == ActionType.PRODUCT_CATALOG){
            url = "/card/productcatalog";
        }else if(actionType == ActionType.ADD_VALUE){
            url = "/card/value/load";
        }else if(actionType == ActionType.ADD_PASS){
            url = "/card/pass/load";
        }else if(actionType == ActionType.CONVERT_CARD){
            url = "/card/hce/convert";
        }else if(actionType == ActionType.NXP_CARD_READ){
            url = "/card/nxp/rmp/tap1";
        }else if(actionType == ActionType.NXP_HOTLIST_CARD){
            url = "/card/nxp/rmp/tap2";
        }

        // The relative path becomes a full URL through ApiURLResolver.
        return ApiURLResolver.getInstance().getApiURL(url);
    }

    /**
     * Actions without a branch here, such as NONE, produce no callback at all.
     */
    private void reportSuccess(String result){

        if (actionType == ActionType.CARD_SUMMARY) {
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.CARD_SUMMARY_FETCH_SUCCESS, result).toString());
        }else if(actionType == ActionType.PRODUCT_CATALOG){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.PRODUCT_CATALOG_FETCH_SUCCESS, result).toString());
        }else if(actionType == ActionType.ADD_VALUE){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.ADD_VALUE_SUCCESS, result).toString());
        }else if(actionType == ActionType.ADD_PASS){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.ADD_PASS_SUCCESS, result).toString());
        }else if(actionType == ActionType.CONVERT_CARD){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.CONVERT_CARD_SUCCESS, result).toString());
        }else if(actionType == ActionType.NXP_CARD_READ){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.NXP_CARD_READ_SUCCESS, result).toString());
        }else if(actionType == ActionType.NXP_HOTLIST_CARD){
            safeExecuteCallback(TaskResult.getSuccess(StatusConstants.NXP_HOTLIST_CARD_SUCCESS, result).toString());
        }
    }

    private void reportError(String result) {

        if (actionType == ActionType.CARD_SUMMARY) {
            safeExecuteCallback(TaskResult.getError(StatusConstants.CARD_SUMMARY_FETCH_ERROR, result, null).toString());
        }else if(actionType == ActionType.PRODUCT_CATALOG){
            safeExecuteCallback(TaskResult.getError(StatusConstants.PRODUCT_CATALOG_FETCH_ERROR, result, null).toString());
        }else if(actionType == ActionType.ADD_VALUE){
            safeExecuteCallback(TaskResult.getError(StatusConstants.ADD_VALUE_ERROR, result, null).toString());
        }else if(actionType == ActionType.ADD_PASS){
            safeExecuteCallback(TaskResult.getError(StatusConstants.ADD_PASS_ERROR, result, null).toString());
        }else if(actionType == ActionType.CONVERT_CARD){
            safeExecuteCallback(TaskResult.getError(StatusConstants.CONVERT_CARD_ERROR, result, null).toString());
        }else if(actionType == ActionType.NXP_CARD_READ){
            safeExecuteCallback(TaskResult.getError(StatusConstants.NXP_CARD_READ_ERROR, result, null).toString());
        }else if(actionType == ActionType.NXP_HOTLIST_CARD){
            safeExecuteCallback(TaskResult.getError(StatusConstants.NXP_HOTLIST_CARD_ERROR, result, null).toString());
        }
    }

    private void reportException(Exception ex) {

        if (actionType == ActionType.CARD_SUMMARY) {
            safeExecuteCallback(TaskResult.getException(StatusConstants.CARD_SUMMARY_FETCH_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.PRODUCT_CATALOG){
            safeExecuteCallback(TaskResult.getException(StatusConstants.PRODUCT_CATALOG_FETCH_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.ADD_VALUE){
            safeExecuteCallback(TaskResult.getException(StatusConstants.ADD_VALUE_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.ADD_PASS){
            safeExecuteCallback(TaskResult.getException(StatusConstants.ADD_PASS_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.CONVERT_CARD){
            safeExecuteCallback(TaskResult.getException(StatusConstants.CONVERT_CARD_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.NXP_CARD_READ){
            safeExecuteCallback(TaskResult.getException(StatusConstants.NXP_CARD_READ_EXCEPTION, ex).toString());
        }else if(actionType == ActionType.NXP_HOTLIST_CARD){
            safeExecuteCallback(TaskResult.getException(StatusConstants.NXP_HOTLIST_CARD_EXCEPTION, ex).toString());
        }
    }

    /**
     * Exceptions thrown by invoke, such as from a callback that was already invoked, are logged
     * instead of propagating into onPostExecute.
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

    /**
     * Example: adding "workflowId" to {"result":{}} gives {"result":{},"workflowId":"..."}; if the
     * body is not a JSON object it is returned unchanged.
     */
    private String addExtraDataToJSONResponse(String jsonResponse, String extraKey, String extraValue){

        try{
            JSONObject jo = new JSONObject(jsonResponse);
            jo.put(extraKey, extraValue);
            jsonResponse = jo.toString();
        }catch(JSONException ex){
            LogHelper.printDebugLog("JSON add error: ", ex.getMessage());
        }

        return jsonResponse;
    }

}
