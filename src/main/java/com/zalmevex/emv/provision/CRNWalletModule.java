/*
 * Bridges React Native to the Google Pay Tap and Pay and Pay clients. It covers EMV and
 * intent-based card provisioning, token-state and wallet-id queries, linking-token (nonce)
 * retrieval, bundle sync, wallet creation and NFC capability checks. Most methods first re-read
 * the current activity and build a fresh client, storing both in fields that later steps such as
 * addCardToGooglePay rely on. Results reach JS in two ways. Promises are settled inside Task
 * completion listeners. Results of started activities arrive in onActivityResult: request code 100
 * becomes a success or failure event addressed to the view id in DataStore, and request code 400
 * settles the saved createWalletPromise.
 */
package com.zalmevex.emv.provision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;

import com.zalmevex.R;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.pay.Pay;
import com.google.android.gms.pay.PayClient;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class CRNWalletModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String REACT_CLASS = "CRNWalletModule";
    /**
     * Request code for push tokenization, also used by the intent started in provisionNXP, so both
     * flows end in the same success or failure events.
     */
    private static final int REQUEST_CODE_PUSH_TOKENIZE = 100;
    /**
     * Request code for wallet creation; onActivityResult uses it to pick out the createWallet
     * result.
     */
    private static final int REQUEST_CREATE_WALLET = 400;
    private final ReactApplicationContext reactContext;
    /**
     * Re-assigned at the start of most methods; addCardToGooglePay uses the activity and client
     * that provisionEMV set just before calling it.
     */
    private Activity currentActivity;
    private TapAndPayClient tapAndPayClient;
    /**
     * Holds the promise from the most recent createWallet call until onActivityResult resolves or
     * rejects it.
     */
    private Promise createWalletPromise;
    private PayClient payClient;
    /**
     * Both maps are filled once in the constructor and read only by getTokenStateString.
     */
    private HashMap<Integer, String> tapAndPayStringMap = new HashMap<>();
    private HashMap<Integer, String> tapAndPayStatusCodeStringMap = new HashMap<>();


    public CRNWalletModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this. reactContext = reactContext;
        // Registering as a listener is what routes activity results for both request codes to
        // onActivityResult on this instance.
        this.reactContext.addActivityEventListener(this);

        initialiseTapAndPayStatusCodeHashMaps();

    }



    @ReactMethod
    void provisionNXP( String nxpintent ) {

        currentActivity = getCurrentActivity();

        // The JS string is parsed as a URI and the intent is restricted to the Google Play
        // services package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nxpintent));
        intent.setPackage("com.google.android.gms");
        // If no activity resolves the intent, nothing is started and JS receives no event at all.
        if (intent.resolveActivity(currentActivity.getPackageManager()) != null) {
            currentActivity.startActivityForResult(intent, REQUEST_CODE_PUSH_TOKENIZE);
        }
    }

    @ReactMethod
    void provisionEMV(String cardHolderName,
                      String address1,
                      String locality,
                      String administrativeArea,
                      String countryCode,
                      String postalCode,
                      String phoneNumber,
                      String cardDisplayName,
                      String cardLast4digits,
                      String opc) {

        currentActivity = getCurrentActivity();
        // The client must exist before addCardToGooglePay runs, because that method calls
        // pushTokenize on this field.
        tapAndPayClient = TapAndPayClient.getClient(currentActivity);

        // The separate address props are gathered into one object, which addCardToGooglePay later
        // turns into the UserAddress sent to Google Pay.
        User user = new User.UserBuilder()
                .setName(cardHolderName)
                .setAddress1(address1)
                .setLocality(locality)
                .setAdministrativeArea(administrativeArea)
                .setCountryCode(countryCode)
                .setPostalCode(postalCode)
                .setPhoneNumber(phoneNumber)
                .build();
        // The helper's isOPCSet result decides, inside addCardToGooglePay, whether tokenization
        // starts or an alert is shown.
        OPCHelper opcHelper = new OPCHelper(opc);
        addCardToGooglePay(user, cardDisplayName, cardLast4digits, opcHelper);
    }

    @ReactMethod
    void getTokenStatus(String tokenId, Promise promise) {
        currentActivity = getCurrentActivity();
        tapAndPayClient = TapAndPayClient.getClient(currentActivity);
        Log.i("GETSTATUS", tokenId);
        tapAndPayClient.getTokenStatus(3, tokenId)
                .addOnCompleteListener(new OnCompleteListener<TokenStatus>() {
                    @Override
                    public void onComplete(Task<TokenStatus> task) {
                        // The promise is always resolved, never rejected, so JS has to inspect the
                        // string it gets. A success gives the state name from getTokenStateString,
                        // for example "TOKEN_STATE_ACTIVE" for state 5. Status 15003 gives
                        // "TAP_AND_PAY_TOKEN_NOT_FOUND", and any other failure gives "Token Status
                        // Task Failed".
                        if (task.isSuccessful()) {
                            // Received the task result
                            TokenStatus result = task.getResult();

                            int tokenState = result.getTokenState();
                            result.isSelected();
                            Log.i("GETSTATUS", getTokenStateString(tokenState));
                            promise.resolve(getTokenStateString(tokenState));

                        } else {
                            // Retrieve the status code that maps to a predefined error reason
                            Exception exception = task.getException();
                            int statusCode = ((ApiException) exception).getStatusCode();

                            // 15003: token not found
                            if (statusCode == 15003) {
                                Log.i("GETSTATUS", "TAP_AND_PAY_TOKEN_NOT_FOUND");
                                promise.resolve("TAP_AND_PAY_TOKEN_NOT_FOUND");
                            } else {
                                Log.i("GETSTATUS", "Token Status Task Failed");
                                Log.d("GETSTATUS", "Token Status Task Failed", exception);
                                promise.resolve("Token Status Task Failed");
                            }
                        }
                    }
                });
    }

    @ReactMethod
    void isGooglePayDefaultWallet(Promise promise) {
        currentActivity = getCurrentActivity();

        final NfcManager manager = (NfcManager) currentActivity.getSystemService(
                Context.NFC_SERVICE);

        // A device without NFC hardware has no default adapter, so the promise resolves false
        // before CardEmulation is used.
        final NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) {
            promise.resolve(false);
            return;
        }
        final CardEmulation cardEmulation = CardEmulation.getInstance(adapter);
        ComponentName service = new ComponentName(
                "com.google.android.gms",
                "com.google.android.gms.tapandpay.hce.service.TpHceService");

        // Resolves true only when the Google Play services HCE service is the default handler for
        // the payment category.
        boolean isDefault = cardEmulation.isDefaultServiceForCategory(service,
                CardEmulation.CATEGORY_PAYMENT);

        promise.resolve(isDefault);
    }

    @ReactMethod
    void isdeviceNFCEnabled(boolean requiresEnable, Promise promise) {
        // Delegates to the overload below, so the same rules apply; without a current activity the
        // result is false.
        promise.resolve(isDeviceNFCEnabled(requiresEnable));
    }


    /**
     * With requiresEnable true, NFC hardware must exist and be switched on; with false, the
     * hardware only needs to exist. For example, a phone with NFC turned off returns false for
     * true and true for false.
     */
    boolean isDeviceNFCEnabled(boolean requiresEnable) {
        boolean result = false;
        currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            final NfcManager manager = (NfcManager) currentActivity.getSystemService(
                    Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();


            if (requiresEnable) {
                result = adapter != null && adapter.isEnabled();
            } else {
                result = adapter != null;
            }

        }
        return result;
    }

    /**
     * Equivalent to isDeviceNFCEnabled(true): the adapter must exist and be enabled.
     */
    boolean isDeviceNFCEnabled() {
        boolean result = false;
        currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            final NfcManager manager = (NfcManager) currentActivity.getSystemService(
                    Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();
            result = adapter != null && adapter.isEnabled();

        }
        return result;
    }


    @ReactMethod
    private void getActiveWalletId(boolean requiresEnable, Promise promise) {

        // Failing the NFC check always rejects with NFC-NOT-SUPPORTED, even when the hardware
        // exists but is switched off while requiresEnable is true.
        if (isDeviceNFCEnabled(requiresEnable)) {
            currentActivity = getCurrentActivity();
            tapAndPayClient = TapAndPayClient.getClient(currentActivity);
            Task<String> task;
            // A synchronous throw from getActiveWalletId is turned into a rejection with an empty
            // code and the exception message, so the JS call always settles.
            try {
                task = tapAndPayClient.getActiveWalletId();
            } catch (Exception e) {
                promise.reject("", e.getMessage());
                return;
            }
            task.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        // Received the task result.
                        String result = task.getResult();
                        promise.resolve(result);

                    } else {
                        // Retrieve the status code that maps to a predefined error reason.
                        ApiException apiException = (ApiException) task.getException();

                        // 15002: no active wallet
                        if (apiException.getStatusCode() == 15002) {
                            promise.reject("NO-ACTIVE-WALLET", "NO-ACTIVE-WALLET");
                        } else {
                            promise.reject("", apiException);
                        }
                    }
                }
            });
        } else {
            promise.reject("NFC-NOT-SUPPORTED", "NFC-NOT-SUPPORTED");
        }
    }

    @ReactMethod
    private void getNonce(String walletId, Promise promise) {
        currentActivity = getCurrentActivity();
        tapAndPayClient = TapAndPayClient.getClient(currentActivity);
        // Requests a linking token for the given wallet id; on success the token string is
        // resolved to JS, and on failure the promise is rejected with the ApiException.
        Task<String> getLinkingTokenTask = tapAndPayClient.getLinkingToken(walletId);
        getLinkingTokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    // Received the task result.
                    String result = task.getResult();
                    Log.d("CRNWalletModule", "Nonce received");
                    promise.resolve(result);

                } else {
                    ApiException apiException = (ApiException) task.getException();
                    Log.d("CRNWalletModule", "Nonce = " + apiException);
                    apiException.printStackTrace();
                    promise.reject("", apiException);
                }
            }

        });
    }

    @ReactMethod
    private void syncBundle(String walletId, Promise promise) {
        currentActivity = getCurrentActivity();
        payClient = Pay.getClient(currentActivity);
        // Resolves with the literal "SUCCESS" when the bundle sync finishes, and otherwise rejects
        // with the ApiException and an empty code.
        payClient.syncBundle(walletId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Bundle sync completed successfully
                            Log.d("CRNWalletModule", "SUCCESS ");
                            promise.resolve("SUCCESS");
                        } else {
                            // Bundle sync failed
                            ApiException apiException = (ApiException) task.getException();
                            Log.d("CRNWalletModule", "sync Bundle Exception = " + apiException);
                            promise.reject("", apiException);

                        }
                    }
                });
    }

    @ReactMethod
    private void createWallet(Promise promise) {
        try {
            currentActivity = getCurrentActivity();
            tapAndPayClient = TapAndPayClient.getClient(currentActivity);

            // The promise is saved before the wallet flow starts because its outcome arrives later
            // in onActivityResult under REQUEST_CREATE_WALLET. Only a synchronous exception is
            // rejected here.
            this.createWalletPromise = promise;
            tapAndPayClient.createWallet(currentActivity, CRNWalletModule.REQUEST_CREATE_WALLET);
        } catch (Exception e) {
            promise.reject("CREATE-WALLET-FAILED", "CREATE-WALLET-FAILED");
        }
    }

    /**
     * The first map names token states 1 to 6, and the second names Tap and Pay status codes from
     * 15002 up, so the two key ranges do not overlap.
     */
    private void initialiseTapAndPayStatusCodeHashMaps() {
        tapAndPayStringMap.put(1, "TOKEN_STATE_UNTOKENIZED");
        tapAndPayStringMap.put(2, "TOKEN_STATE_PENDING");
        tapAndPayStringMap.put(3, "TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION");
        tapAndPayStringMap.put(4, "TOKEN_STATE_SUSPENDED");
        tapAndPayStringMap.put(5, "TOKEN_STATE_ACTIVE");
        tapAndPayStringMap.put(6, "TOKEN_STATE_FELICA_PENDING_PROVISIONING");

        tapAndPayStatusCodeStringMap.put(15002, "TAP_AND_PAY_NO_ACTIVE_WALLET");
        tapAndPayStatusCodeStringMap.put(15003, "TAP_AND_PAY_TOKEN_NOT_FOUND");
        tapAndPayStatusCodeStringMap.put(15004, "TAP_AND_PAY_INVALID_TOKEN_STATE");
        tapAndPayStatusCodeStringMap.put(15005, "TAP_AND_PAY_ATTESTATION_ERROR");
        tapAndPayStatusCodeStringMap.put(15009, "TAP_AND_PAY_UNAVAILABLE");

    }

    /**
     * The state map is checked first, then the status-code map. For example, 5 gives
     * "TOKEN_STATE_ACTIVE", 15004 gives "TAP_AND_PAY_INVALID_TOKEN_STATE", and 7 gives "Error
     * fetching token state".
     */
    private String getTokenStateString(int tokenState) {
        if (tapAndPayStringMap.containsKey(tokenState)) {
            return tapAndPayStringMap.get(tokenState);
        } else if (tapAndPayStatusCodeStringMap.containsKey(tokenState)) {
            return tapAndPayStatusCodeStringMap.get(tokenState);
        } else {
            return "Error fetching token state";
        }
    }



    private void addCardToGooglePay(User user, String cardDisplayName, String cardLast4digits, OPCHelper opcHelper ) {
        if(opcHelper.isOPCSet()){
                // String.getBytes() uses the platform default charset, which on Android is UTF-8.
                byte[] opcBytes = opcHelper.getOPC().getBytes();

                // Copies the holder's name, address and phone number from the User into the Tap
                // and Pay address type that the request needs.
                UserAddress address = UserAddress.newBuilder()
                        .setName(user.getName())
                        .setAddress1(user.getAddress1())
                        .setLocality(user.getLocality())
                        .setAdministrativeArea(user.getAdministrativeArea())
                        .setCountryCode(user.getCountryCode())
                        .setPostalCode(user.getPostalCode())
                        .setPhoneNumber(user.getPhoneNumber())
                        .build();

                // The request carries the OPC bytes, the display name, the last digits and the
                // address, and marks the card as transit.
                PushTokenizeRequest pushTokenizeRequest = new PushTokenizeRequest.Builder()
                        .setOpaquePaymentCard(opcBytes)
                        .setNetwork(6)
                        .setTokenServiceProvider(3)
                        .setDisplayName(cardDisplayName)
                        .setLastDigits(cardLast4digits)
                        .setUserAddress(address)
                        .setIsTransit(true)
                        .build();

                // Opens the Google Pay tokenization UI; its outcome comes back through
                // onActivityResult with REQUEST_CODE_PUSH_TOKENIZE.
                tapAndPayClient.pushTokenize(
                        currentActivity, pushTokenizeRequest, REQUEST_CODE_PUSH_TOKENIZE);
            }
            else{
                // Without an OPC, no request is sent and only an informational dialog appears; its
                // OK button does nothing beyond closing it.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        currentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);

                builder.setTitle(R.string.no_opc_set)
                        .setMessage(R.string.you_need_to_set_an_opc)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {});

        final AlertDialog dialog = builder.create();
        // Window features have to be requested before the dialog's content is set up, which
        // happens when it is shown, so this call comes before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}


    /**
     * Required by ActivityEventListener; new intents are not used by this module.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Sends the token id to whichever view id DataStore currently holds, which is the button most
     * recently tapped. JS receives the event as onSuccess.
     */
    private void onProvisionSuccessEvent(String tokenId) {
        WritableMap event = Arguments.createMap();
        event.putString("tokenId",tokenId);
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        DataStore.getInstance().getViewId(),
                        "onProvisionSuccessEvent",
                        event);
    }

    /**
     * Sent to the same DataStore view id and exposed to JS as onFailure; it carries no detail
     * about why provisioning failed.
     */
    private void onProvisionFailureEvent() {
        WritableMap event = Arguments.createMap();
        event.putString("event", "onProvisionFailureEvent");
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        DataStore.getInstance().getViewId(),
                        "onProvisionFailureEvent",
                        event);
    }

    @Override
    public void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data) {

        // Results with any other request code are ignored, so results from unrelated activities do
        // not trigger events.
        if (requestCode == CRNWalletModule.REQUEST_CODE_PUSH_TOKENIZE
                ) {

            // Any result other than RESULT_OK, including the user cancelling, is reported as a
            // provisioning failure.
            if (resultCode == Activity.RESULT_OK) {
                // Provisioning Succeeded
                String tokenId = "";
                try {
                    // If data is null, the exception is caught and the token id stays an empty
                    // string. If the extra is absent, getStringExtra returns null. In both cases
                    // the success event is still sent.
                    tokenId = data.getStringExtra("extra_issuer_token_id");
                } catch (Exception e) {
                    Log.d("CRNWalletModule", "Provision Success without EXTRA_ISSUER_TOKEN_ID " + e.getMessage());
                }
                Log.d("CRNWalletModule", "EXTRA_ISSUER_TOKEN_ID " + tokenId);
                onProvisionSuccessEvent(tokenId);

            } else {
                // Provisioning failed
                onProvisionFailureEvent();
            }
        } else if (requestCode == CRNWalletModule.REQUEST_CREATE_WALLET) {
            // Relies on createWallet having stored the promise before this result arrives.
            if (resultCode == Activity.RESULT_OK) {
                // Wallet Created
                this.createWalletPromise.resolve("CREATE-WALLET-SUCCESS");
            } else {
                // Wallet creation error
                this.createWalletPromise.reject("CREATE-WALLET-FAILED", "CREATE-WALLET-FAILED");
            }
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
