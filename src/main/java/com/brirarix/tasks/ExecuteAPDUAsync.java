/*
 * Runs one batch of card reader commands on a background thread, then chooses what follows from
 * the action type and status. The encoded responses are stored in shared transient state before
 * anything else. Closing a session can trigger session deletion. A server fetch follows when a
 * card conversion or hotlist request has a pending next step, when the status is "continue", or
 * when the status is "ok" on an open-session call with a real action. That fetch reuses the
 * registered callback, and the request it sends carries the stored responses.
 */
package com.brirarix.tasks;

import android.os.AsyncTask;

import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponses;
import com.facebook.react.bridge.Callback;
import com.brirarix.interfaces.ActionType;
import com.brirarix.interfaces.ICallback;
import com.brirarix.models.requests.BaseRequest;
import com.brirarix.models.requests.ConvertCardRequest;
import com.brirarix.models.requests.NxpHotlistCardRequest;
import com.brirarix.utility.CardInteractor;
import com.brirarix.utility.TransientVariables;

public class ExecuteAPDUAsync extends AsyncTask<TrmCommands, String, TrmResponses> implements ICallback {

    private ActionType actionType;
    private String status;

    private boolean isOpenSessionCall = false;

    private Callback callback = null;
    private BaseRequest request = null;

    public ExecuteAPDUAsync(ActionType action, String status){
        this.actionType = action;
        this.status = status;
    }

    public ExecuteAPDUAsync(ActionType action, String status, boolean isOpenSessionCall){
        this.actionType = action;
        this.status = status;
        this.isOpenSessionCall = isOpenSessionCall;
    }

    @Override
    protected TrmResponses doInBackground(TrmCommands... trmCommands) {
        // Only the first batch passed to execute is run. A null batch yields null responses from
        // the interactor.
        return CardInteractor.getInstance().executeCommandsOnReader(trmCommands[0]);
    }

    @Override
    protected void onPostExecute(TrmResponses responses) {
        // This is stored before branching because getRequest, which every follow-up below calls,
        // copies these encoded responses into the request.
        TransientVariables.getInstance().setTrmResponses(TrmResponses.encodeTrmResponses(responses));

        if(actionType == ActionType.SESSION_CLOSE) {
            deleteSession();
        }
        else if(actionType == ActionType.CONVERT_CARD && ((ConvertCardRequest)getRequest()).nextStep != null){
            fetchAgain();
        }
        else if(actionType == ActionType.NXP_HOTLIST_CARD && ((NxpHotlistCardRequest)getRequest()).nextStep != null){
            fetchAgain();
        }
        else if(status.toLowerCase().contentEquals("continue") ||
                (isOpenSessionCall && status.toLowerCase().contentEquals("ok") && !actionType.equals(ActionType.NONE))){
            fetchAgain();
        }
    }

    @Override
    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRequest(BaseRequest request){
        this.request = request;
    }

    public BaseRequest getRequest(){
        if(request != null){
            // This overwrites terminalResponses on every read, so the returned request always
            // carries the most recently stored responses.
            request.terminalResponses = TransientVariables.getInstance().getTrmResponses();
        }
        return request;
    }

    private void fetchAgain(){
        DataFetchAsync dataFetch = new DataFetchAsync();
        dataFetch.registerCallback(callback);
        dataFetch.execute(getRequest());
    }

    private void deleteSession(){
        // Deletion runs only when a session ID exists and this task did not come from opening a
        // session.
        if(TransientVariables.getInstance().getSessionID() != null && !isOpenSessionCall) {
            new DeleteSessionAsync().execute(new BaseRequest[0]);
        }
    }
}
