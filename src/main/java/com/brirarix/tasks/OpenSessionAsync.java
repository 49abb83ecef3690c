/*
 * Opens a server session for the tapped card on a background thread, but first waits while a
 * session close is still in progress. It passes the first request to setActionType and setRequest,
 * and builds the session URL from the region, device ID, card UID and SAK. It creates a fresh
 * session UUID and sends a GET with device, UUID, content type and auth headers. On success the
 * returned sessionId goes into shared transient state, where the log database and session deletion
 * read it.
 */
package com.brirarix.tasks;

import com.brirarix.interfaces.ActionType;
import com.brirarix.models.APIResult;
import com.brirarix.models.requests.BaseRequest;
import com.brirarix.utility.ApiURLResolver;
import com.brirarix.utility.CustomHttpHelper;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.LogHelper;
import com.brirarix.utility.TransientVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OpenSessionAsync extends DataFetchAsync {

    public OpenSessionAsync(ActionType action){
        actionType = action;
        isOpenSessionCall = true;
    }

    @Override
    protected APIResult doInBackground(BaseRequest... baseRequest) {
        // we need to wait, otherwise session will be opened in parallel while close session is in progress
        while (true) {
            // The task sleeps before each check, so even with no close in progress the open is
            // delayed by at least one second. An interrupt is only logged, and the wait continues.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogHelper.printDebugLog("Open Session", "I was waiting until someone interrupted!");
            }
            if (!TransientVariables.getInstance().isSessionCloseInProgress()) {
                break;
            }
        }
        setActionType(baseRequest[0]);
        setRequest(baseRequest[0]);

        // Build the URL
        String urlStr = ApiURLResolver.getInstance()
                .getApiURL("/session?region=region_id_placeholder&deviceId=device_id_placeholder&cscUID=card_uid_placeholder&sak=sak_placeholder")
                .replaceFirst("region_id_placeholder", GlobalApplicationVariables.getInstance().getRegion())
                .replaceFirst("device_id_placeholder", GlobalApplicationVariables.getInstance().getDeviceId())
                .replaceFirst("card_uid_placeholder", TransientVariables.getInstance().getTagUID())
                .replaceFirst("sak_placeholder", TransientVariables.getInstance().getSAK());
        // A new UUID is made for every open. It is sent below as the x-cub-uid header.
        TransientVariables.getInstance().setSessionUUID(UUID.randomUUID().toString());

        Map<String, String> headers = new HashMap<String, String>(4);
        headers.put("x-cub-device", GlobalApplicationVariables.getInstance().getDeviceId());
        headers.put("x-cub-uid", TransientVariables.getInstance().getSessionUUID());
        headers.put("Content-Type", "application/json");
        headers.put("x-cub-ext-auth", GlobalApplicationVariables.getInstance().getAuthToken());

        APIResult result = CustomHttpHelper.get(urlStr, headers);
        return result;
    }

    @Override
    protected void onDataFetchSuccess(JSONObject object) {
        try{
            // A reply without sessionId throws here and is passed to onException, so the stored
            // session ID is not updated.
            TransientVariables.getInstance().setSessionID(object.getString("sessionId"));
        }catch (Exception ex){
            super.onException(ex);
        }
    }
}
