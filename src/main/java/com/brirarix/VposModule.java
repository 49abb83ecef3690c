/*
 * Bridges JavaScript calls from a React Native app to native card operations, registered under the
 * module name "VPOS". Each bridge method either answers at once by invoking its callback with a
 * TaskResult converted to a string, or parses a JSON request into a model and passes it, together
 * with the callback, to an async task. OpenSessionAsync carries every card action, with the
 * ActionType choosing the flow. DigitizationRefreshAsync handles the token refresh. Card actions
 * first check the card state in the shared TransientVariables singleton, while config, auth token
 * and the debug flag live in the GlobalApplicationVariables singleton.
 */
package com.brirarix;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brirarix.constants.StatusConstants;
import com.brirarix.interfaces.ActionType;
import com.brirarix.interfaces.LocalDataStore;
import com.brirarix.models.TaskResult;
import com.brirarix.models.requests.CardLoadPassRequest;
import com.brirarix.models.requests.CardLoadValueRequest;
import com.brirarix.models.requests.CardSummaryRequest;
import com.brirarix.models.requests.ConvertCardRequest;
import com.brirarix.models.requests.NxpCardReadRequest;
import com.brirarix.models.requests.NxpDigitizationRefreshRequest;
import com.brirarix.models.requests.NxpHotlistCardRequest;
import com.brirarix.models.requests.ProductCatalogRequest;
import com.brirarix.models.requests.subclasses.Config;
import com.brirarix.tasks.DigitizationRefreshAsync;
import com.brirarix.tasks.OpenSessionAsync;
import com.brirarix.utility.DBHelper;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.LogHelper;
import com.brirarix.utility.TransientVariables;

//Module class for handling react app request
public class VposModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * One Jackson mapper shared by every bridge method, used to parse incoming JSON request
     * strings and to serialize the log list in getLogs.
     */
    ObjectMapper mapper = new ObjectMapper();

    public VposModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        // Gives the context to the LocalDataStore and DBHelper statics while the module is built,
        // so they already hold it before any bridge method can run.
        LocalDataStore.setContext(reactContext);
        DBHelper.setContext(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, so changing it breaks every caller on the
        // React side.
        return "VPOS";
    }

    //save send config details.
    @ReactMethod
    public void setConfig(String configObj, Callback callback) {
        try {
            // Malformed JSON raises a Jackson processing error, not an IllegalArgumentException,
            // so it falls to the last catch and reports CONFIG_SAVE_EXCEPTION. An
            // IllegalArgumentException from parsing or storing reports CONFIG_SAVE_ERROR instead.
            Config reqConfig = mapper.readValue(configObj, Config.class);
            // The parsed config replaces the one in the global singleton, where later code reads
            // it.
            GlobalApplicationVariables.getInstance().setConfig(reqConfig);

            // Success carries an empty payload; the caller only needs the status code.
            callback.invoke(TaskResult.getSuccess(StatusConstants.CONFIG_SAVE_SUCCESS, "").toString());
        }
        catch(IllegalArgumentException ive) {
            callback.invoke(TaskResult.getException(StatusConstants.CONFIG_SAVE_ERROR, ive).toString());
        }
        catch(Exception e) {
            callback.invoke(TaskResult.getError(StatusConstants.CONFIG_SAVE_EXCEPTION, "", e).toString());
        }
    }

    //save auth token.
    @ReactMethod
    public void setAuthToken(String token, Callback callback) {
        try {
            // The token is stored exactly as given, with no check here; only an
            // IllegalArgumentException from the setter yields AUTH_TOKEN_ERROR.
            GlobalApplicationVariables.getInstance().setAuthToken(token);
            callback.invoke(TaskResult.getSuccess(StatusConstants.AUTH_TOKEN_SUCCESS, "").toString());
        }
        catch(IllegalArgumentException ive) {
            callback.invoke(TaskResult.getException(StatusConstants.AUTH_TOKEN_ERROR, ive).toString());
        }
        catch(Exception e) {
            callback.invoke(TaskResult.getError(StatusConstants.AUTH_TOKEN_EXCEPTION, "", e).toString());
        }
    }

    //check if card is detected and connected
    @ReactMethod
    public void isCardDetected(Callback callback) {
        try {
            // A card counts as detected only when a tag is held and the connection flag is also
            // set. For example, a tag left over after the card was pulled away still ends in the
            // error branch.
            if(TransientVariables.getInstance().getTag() != null) {
                if(TransientVariables.getInstance().isCardConnected()) {
                    // The success payload is the tag UID, so the caller can tell which card is
                    // present.
                    callback.invoke(TaskResult.getSuccess(StatusConstants.CARD_CONNECTION_SUCCESS, TransientVariables.getInstance().getTagUID()).toString());
                }
                else {
                    // Both failure branches go through invokeConnectionError, which also clears
                    // the stored tag and UID.
                    invokeConnectionError(callback);
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            // Among the bridge methods, only this one writes a debug log before reporting the
            // exception.
            LogHelper.printDebugLog("isCardDetected: ", ex.getMessage());
            callback.invoke(TaskResult.getException(StatusConstants.CARD_CONNECTION_EXCEPTION, ex).toString());
        }
    }

    //CardSummary action
    @ReactMethod
    public void getCardSummary( Callback callback) {
        try {
            // Reads only the connection flag, not the tag, so a disconnected card is rejected
            // before any task is created.
            if(TransientVariables.getInstance().isCardConnected()) {
                // A new task is made on each call, and the ActionType tells the shared
                // OpenSessionAsync which flow to run for the request.
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.CARD_SUMMARY);
                // The summary request is built empty here; nothing from JavaScript goes into it.
                CardSummaryRequest request = new CardSummaryRequest();

                //invoke async task to get card summary
                openSessionAsync.registerCallback(callback);
                // The callback is registered before execute, so the task already holds it when it
                // runs; on this path the method itself never invokes the callback.
                openSessionAsync.execute(request);
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
             // Catches failures from the connection check or from starting the task; failures
             // inside the running task are not seen here.
             callback.invoke(TaskResult.getException(StatusConstants.CARD_SUMMARY_FETCH_EXCEPTION, ex).toString());
        }
    }

    //Product catalog action
    @ReactMethod
    public void getProductCatalog(Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.PRODUCT_CATALOG);
                // Like the summary request, the catalog request takes no input from JavaScript.
                ProductCatalogRequest request = new ProductCatalogRequest();

                //invoke async task to get product catalog
                openSessionAsync.registerCallback(callback);
                openSessionAsync.execute(request);
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch(Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.PRODUCT_CATALOG_FETCH_EXCEPTION, ex).toString());
        }
    }

    //add value action
    @ReactMethod
    public void addValue(String addValueRequest, Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                // The task is created before the JSON is parsed, so a bad request leaves it unused
                // and never started.
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.ADD_VALUE);
                try
                {
                    // The inner catches tell the two parse failures apart. An
                    // IllegalArgumentException reports ADD_VALUE_ERROR through getError, and any
                    // other failure, such as bad JSON, reports ADD_VALUE_EXCEPTION.
                    CardLoadValueRequest request = mapper.readValue(addValueRequest, CardLoadValueRequest.class);
                    //invoke async task to execute action
                    openSessionAsync.registerCallback(callback);
                    openSessionAsync.execute(request);
                }
                catch(IllegalArgumentException ive) {
                    callback.invoke(TaskResult.getError(StatusConstants.ADD_VALUE_ERROR, "", ive).toString());
                }
                catch (Exception ex) {
                    callback.invoke(TaskResult.getException(StatusConstants.ADD_VALUE_EXCEPTION, ex).toString());
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            // The outer catch covers failures outside parsing, such as the connection check, and
            // uses the same exception code as the inner one.
            callback.invoke(TaskResult.getException(StatusConstants.ADD_VALUE_EXCEPTION, ex).toString());
        }
    }

    //add pass action
    @ReactMethod
    public void addPass(String addPassRequest, Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.ADD_PASS);
                try
                {
                    // Same pattern as addValue: an IllegalArgumentException gives ADD_PASS_ERROR,
                    // and other parse failures give ADD_PASS_EXCEPTION.
                    CardLoadPassRequest request = mapper.readValue(addPassRequest, CardLoadPassRequest.class);
                    //invoke async task to execute action
                    openSessionAsync.registerCallback(callback);
                    openSessionAsync.execute(request);
                }
                catch(IllegalArgumentException ive) {
                    callback.invoke(TaskResult.getError(StatusConstants.ADD_PASS_ERROR, "", ive).toString());
                }
                catch (Exception ex) {
                    callback.invoke(TaskResult.getException(StatusConstants.ADD_PASS_EXCEPTION, ex).toString());
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.ADD_PASS_EXCEPTION, ex).toString());
        }
    }

    //convert card action
    @ReactMethod
    public void convertCard(String convertCardRequest, Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.CONVERT_CARD);
                try
                {
                    ConvertCardRequest request = mapper.readValue(convertCardRequest, ConvertCardRequest.class);
                    // Sets the starting step after parsing, so any nextStep sent from JavaScript
                    // is overwritten and the convert flow always begins at "PhysicalCardRead".
                    request.nextStep = "PhysicalCardRead";

                    //invoke async task to execute action
                    openSessionAsync.registerCallback(callback);
                    openSessionAsync.execute(request);
                }
                catch(IllegalArgumentException ive) {
                    callback.invoke(TaskResult.getError(StatusConstants.CONVERT_CARD_ERROR, "", ive).toString());
                }
                catch (Exception ex) {
                    callback.invoke(TaskResult.getException(StatusConstants.CONVERT_CARD_EXCEPTION, ex).toString());
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.CONVERT_CARD_EXCEPTION, ex).toString());
        }
    }

    //NXP ID Card Read Action
    @ReactMethod
    public void nxpCardRead(String nxpCardReadRequest, Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.NXP_CARD_READ);
                try
                {
                    // The read request is passed on as parsed, with no step preset, unlike
                    // convertCard and nxpHotlistCard.
                    NxpCardReadRequest request = mapper.readValue(nxpCardReadRequest, NxpCardReadRequest.class);
                    //invoke async task to execute action
                    openSessionAsync.registerCallback(callback);
                    openSessionAsync.execute(request);
                }
                catch(IllegalArgumentException ive) {
                    callback.invoke(TaskResult.getError(StatusConstants.NXP_CARD_READ_ERROR, "", ive).toString());
                }
                catch (Exception ex) {
                    callback.invoke(TaskResult.getException(StatusConstants.NXP_CARD_READ_EXCEPTION, ex).toString());
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.NXP_CARD_READ_EXCEPTION, ex).toString());
        }
    }

    // NXP ID Hot-list Card Action
    @ReactMethod
    public void nxpHotlistCard(String hotlistCardRequest, Callback callback) {
        try {
            if(TransientVariables.getInstance().isCardConnected()) {
                OpenSessionAsync openSessionAsync = new OpenSessionAsync(ActionType.NXP_HOTLIST_CARD);
                try
                {
                    NxpHotlistCardRequest request = mapper.readValue(hotlistCardRequest, NxpHotlistCardRequest.class);
                    // The hot-list flow is forced to begin at "InitiatePhysicalCardRead", whatever
                    // nextStep the JSON held.
                    request.nextStep = "InitiatePhysicalCardRead";

                    //invoke async task to execute action
                    openSessionAsync.registerCallback(callback);
                    openSessionAsync.execute(request);
                }
                catch(IllegalArgumentException ive) {
                    callback.invoke(TaskResult.getError(StatusConstants.NXP_HOTLIST_CARD_ERROR, "", ive).toString());
                }
                catch (Exception ex) {
                    callback.invoke(TaskResult.getException(StatusConstants.NXP_HOTLIST_CARD_EXCEPTION, ex).toString());
                }
            }
            else {
                invokeConnectionError(callback);
            }
        }
        catch (Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.NXP_HOTLIST_CARD_EXCEPTION, ex).toString());
        }
    }

    // Generate URI by refreshing digitization token
    @ReactMethod
    public void nxpRefreshDigitizationURI(String digitizationRefreshRequest, Callback callback) {
        try {
            // There is no card connection check here, so this refresh can run even when no card is
            // present.
            DigitizationRefreshAsync digitizationRefreshAsyncAsync = new DigitizationRefreshAsync();
            try
            {
                // An IllegalArgumentException while parsing reports the refresh ERROR code, and
                // any other failure reports the refresh EXCEPTION code.
                NxpDigitizationRefreshRequest request = mapper.readValue(digitizationRefreshRequest, NxpDigitizationRefreshRequest.class);
                //invoke async task to execute action
                digitizationRefreshAsyncAsync.registerCallback(callback);
                // The callback is registered before execute, as with the card tasks, so the
                // refresh task answers the caller.
                digitizationRefreshAsyncAsync.execute(request);
            }
            catch(IllegalArgumentException ive) {
                callback.invoke(TaskResult.getError(StatusConstants.NXP_DIGITIZATION_URI_REFRESH_ERROR, "", ive).toString());
            }
            catch (Exception ex) {
                callback.invoke(TaskResult.getException(StatusConstants.NXP_DIGITIZATION_URI_REFRESH_EXCEPTION, ex).toString());
            }

        }
        catch (Exception ex) {
            callback.invoke(TaskResult.getException(StatusConstants.NXP_DIGITIZATION_URI_REFRESH_EXCEPTION, ex).toString());
        }
    }


    //get all log information.
    @ReactMethod
    public void getLogs(Callback callback) {
        // Logs are served only while the global debug flag is on; otherwise the caller gets
        // GET_LOGS_ERROR with no cause attached.
        if(GlobalApplicationVariables.getInstance().isDebug()) {
            try {
                // The log list is turned into a JSON string and placed as the payload, so it sits
                // as a string inside the TaskResult's own string form.
                String logs = mapper.writeValueAsString(LogHelper.getInstance().getLogs());
                callback.invoke(TaskResult.getSuccess(StatusConstants.GET_LOGS_SUCCESS, logs).toString());
            } catch (Exception e) {
                callback.invoke(TaskResult.getException(StatusConstants.GET_LOGS_EXCEPTION, e).toString());
            }
        }
        else {
            callback.invoke(TaskResult.getError(StatusConstants.GET_LOGS_ERROR, "", null).toString());
        }
    }

    // delete the saved logs
    @ReactMethod
    public void deleteLogs(Callback callback) {
        // Deleting logs uses the same debug gate as getLogs, so a release setting can neither read
        // nor clear them.
        if(GlobalApplicationVariables.getInstance().isDebug()) {
            try {
                // The deletion is done by LogHelper; a failure there reports DELETE_LOGS_EXCEPTION
                // instead of success.
                LogHelper.getInstance().deleteLogs();
                callback.invoke(TaskResult.getSuccess(StatusConstants.DELETE_LOGS_SUCCESS, "").toString());
            } catch (Exception e) {
                callback.invoke(TaskResult.getException(StatusConstants.DELETE_LOGS_EXCEPTION, e).toString());
            }
        }
        else {
            callback.invoke(TaskResult.getError(StatusConstants.DELETE_LOGS_ERROR, "", null).toString());
        }
    }

    //card connection error response
    private void invokeConnectionError(Callback callback) {
        // Clears the stored tag and UID so that later calls, isCardDetected included, see no card
        // until a new tag is set.
        TransientVariables.getInstance().setTag(null);
        TransientVariables.getInstance().setTagUID(null);
        // The connection error is sent with an empty message and a null cause, because no
        // exception triggered it.
        callback.invoke(TaskResult.getError(StatusConstants.CARD_CONNECTION_ERROR, "", null).toString());
    }
}
