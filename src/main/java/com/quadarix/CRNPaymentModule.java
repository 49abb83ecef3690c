/*
 * Bridges Google Pay to JavaScript through two methods that share one payments client, the current
 * activity and a pair of stored callbacks. showGooglePayButton builds a readiness request with
 * PaymentsUtil and resolves its promise with a boolean. makePaymentRequest stores the success and
 * failure callbacks, packs its string arguments into Merchant and ShipingAddress, and has
 * PaymentsUtil build the payment request. AutoResolveHelper then launches that request against the
 * current activity. The outcome returns later through onActivityResult, which reads the token or
 * error status, invokes the matching stored callback and then clears it.
 */
package com.quadarix;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRNPaymentModule.java
 *
 * This class implements the bridged method that is invoked in the JS/TS code using the NativeModules object:
 *
 * @method showGooglePayButton
 * @method makePaymentRequest
 *
 */

public class CRNPaymentModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Name under which JavaScript finds this module in NativeModules, returned by getName.
     */
    private static final String REACT_CLASS = "CRNPaymentModule";
    /**
     * Ties the activity result back to this module: resolveTask starts the flow with this code,
     * and onActivityResult ignores any other code.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 121;
    /**
     * Rebuilt on every bridged call so that it uses the environment passed from JavaScript and the
     * activity current at that moment.
     */
    private PaymentsClient paymentsClient;
    private final ReactApplicationContext reactContext;
    private Activity currentActivity;
    /**
     * Set by makePaymentRequest and consumed by onActivityResult or the error paths. Each is set
     * to null after one invocation because a React Native callback may be invoked only once. A
     * second payment request made before the first finishes replaces both, so the first caller
     * gets no answer.
     */
    private Callback paymentSuccessCallback;
    private Callback paymentFailureCallback;

    public CRNPaymentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registering here routes the Google Pay result to onActivityResult; without it the
        // payment flow would end with no callback invoked.
        this.reactContext.addActivityEventListener(this);
        currentActivity = getCurrentActivity();
    }

    public PaymentsClient createPaymentsClient(Activity activity, String environment) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(getEnvironment(environment)).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Splits without trimming: "VISA,MASTERCARD" gives [VISA, MASTERCARD], and "VISA, MASTERCARD"
     * keeps the leading space. An empty string gives a one-element list holding "", so
     * PaymentsUtil's default auth methods are not applied. The returned list has a fixed size.
     */
    private List<String> convertCommaSeparatedStringsToList(String commaSeparatedStrings) {
        return Arrays.asList(commaSeparatedStrings.split(","));
    }

    // Maps the environment name from JS to the Wallet environment value.
    private int getEnvironment(String environment) {
        // A null name makes the switch throw NullPointerException; any unrecognized name falls to
        // the default value.
        switch(environment) {
            case "ENVIRONMENT_PRODUCTION": return 1;
            case "ENVIRONMENT_SANDBOX": return 0;
            case "ENVIRONMENT_TEST": return 3;
            default: return 100100100;
        }
    }

    /**
     * Resolves the promise with the isReadyToPay result when the task completes successfully, false
     * when it fails.
     */
    @ReactMethod
    void showGooglePayButton(String allowedCardNetworks, String allowedCardAuthMethods, String environment, Promise promise) {
        currentActivity = getCurrentActivity();
        paymentsClient = createPaymentsClient(currentActivity, environment);
        Optional<JSONObject> isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest(convertCommaSeparatedStringsToList(
                allowedCardNetworks), convertCommaSeparatedStringsToList(allowedCardAuthMethods));

        // An empty Optional means PaymentsUtil hit a JSONException while building the request;
        // readiness is then reported as false instead of rejecting the promise.
        if (!isReadyToPayJson.isPresent()) {
            promise.resolve(false);
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        if(request == null) {
            promise.resolve(false);
            return;
        }

        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        // The listener is scoped to the activity, and the Tasks API removes such listeners when
        // that activity stops.
        task.addOnCompleteListener(currentActivity, task1 -> {
                    if (task1.isSuccessful()) {
                        // equals guards against a null result, which counts as not ready.
                        promise.resolve(Boolean.TRUE.equals(task1.getResult()));
                    } else {
                        promise.resolve(false);
                    }
                }
        );
    }

    /**
     * Takes every value as a string and answers asynchronously: the success callback receives the
     * payment token, and the failure callback receives a message or a status code. The price text
     * is parsed as a decimal amount such as "12.50", and the list arguments are comma-separated.
     */
    @ReactMethod
    void makePaymentRequest(String allowedCardNetworks,
                            String allowedCardAuthMethods,
                            String merchantGateway,
                            String merchantGatewayId,
                            String webTokenizationPublicKey,
                            String merchantName,
                            String totalPriceMicrons,
                            String totalPriceLabel,
                            String currencyCode,
                            String phoneNumberRequired,
                            String supportedCountryCodes,
                            String environment,
                            Callback successCallback,
                            Callback failureCallback) {

        // Stored before the request is built so that failures anywhere later, including in
        // requestPayment's catch, can reach JavaScript.
        paymentSuccessCallback = successCallback;
        paymentFailureCallback = failureCallback;

        Merchant merchant =
                new Merchant.MerchantBuilder()
                        .setGateway(merchantGateway)
                        .setGatewayMerchantId(merchantGatewayId)
                        .setDirectTokenizationPublicKey(webTokenizationPublicKey)
                        .setMerchantName(merchantName)
                        .build();

        ShipingAddress shipingAddress =
                new ShipingAddress.ShippingAddressBuilder()
                        .setAddressRequired(false)
                        .setPhoneNumber(phoneNumberRequired)
                        .setSupportedCountryCodes(supportedCountryCodes)
                        .build();

        requestPayment(convertCommaSeparatedStringsToList(allowedCardNetworks),
                        convertCommaSeparatedStringsToList(allowedCardAuthMethods),
                        merchant,
                        totalPriceMicrons,
                        totalPriceLabel,
                        currencyCode,
                        shipingAddress,
                environment);
    }

    private void requestPayment(List<String> supportedNetworks,
                                List<String> supportedMethods,
                                Merchant merchant,
                                String totalPriceMicrons,
                                String totalPriceLabel,
                                String currencyCode,
                                ShipingAddress shipingAddress,
                                String environment) {
        // Catches every exception, not only JSON errors. For example, a non-numeric price makes
        // Double.parseDouble in PaymentsUtil throw NumberFormatException, which ends up here and
        // is reported through the failure callback.
        try {
            currentActivity =  getCurrentActivity();
            paymentsClient = createPaymentsClient(currentActivity, environment);
            Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(supportedNetworks,
                    supportedMethods,
                    merchant,
                    totalPriceMicrons,
                    totalPriceLabel,
                    currencyCode,
                    shipingAddress);

            // An empty Optional returns without invoking either callback, so JavaScript gets no
            // answer when a JSONException occurs during request building.
            if (!paymentDataRequestJson.isPresent()) {
                return;
            }

            PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());

            // Since loadPaymentData may show the UI asking the user to select a payment method, we use
            // AutoResolveHelper to wait for the user interacting with it. Once completed,
            // onActivityResult will be called with the result.
            if (request != null) {
                AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), currentActivity, LOAD_PAYMENT_DATA_REQUEST_CODE);
            }
        } catch(Exception e) {
            if (paymentFailureCallback != null) {
                paymentFailureCallback.invoke("Google Pay Request failed. Please check your data and try again.");
                paymentFailureCallback = null;
            }
        }
    }

    /**
     * Reads paymentMethodData.tokenizationData.token from the returned JSON and passes only that
     * token string to the success callback. A null JSON string returns without invoking either
     * callback.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        String paymentDataJsonString = paymentData.toJson();
        if (paymentDataJsonString == null) return;

        // A missing paymentMethodData, tokenizationData, type or token key makes getJSONObject or
        // getString throw JSONException, which is reported as a generic failure.
        try {
            JSONObject paymentDataJson = new JSONObject(paymentDataJsonString);
            JSONObject paymentMethodData = paymentDataJson.getJSONObject("paymentMethodData");
            JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
            String paymentMethodType = tokenizationData.getString("type");
            String paymentToken = tokenizationData.getString("token");

            if (paymentSuccessCallback != null) {
                paymentSuccessCallback.invoke(paymentToken);
                paymentSuccessCallback = null;
            }

        } catch (JSONException e) {
            if (paymentFailureCallback != null) {
                paymentFailureCallback.invoke("Oops, something went wrong please try again.");
                paymentFailureCallback = null;
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The listener is registered on the whole context, so results meant for other activities
        // also arrive here; they are ignored unless the request code matches.
        switch(requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(intent);
                        this.handlePaymentSuccess(paymentData);
                        break;
                    // Report the status code of the failed request.
                    case AutoResolveHelper.RESULT_ERROR:
                        // The failure callback receives the numeric status code, not a message
                        // string.
                        Status status = AutoResolveHelper.getStatusFromIntent(intent);
                        if (paymentFailureCallback != null) {
                            paymentFailureCallback.invoke(status.getStatusCode());
                            paymentFailureCallback = null;
                        }
                        break;

                    // Cancellation invokes neither callback; the stored callbacks stay until the
                    // next payment request replaces them.
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // not required
    }

    @Override
    @Nonnull
    public String getName() {
        return REACT_CLASS;
    }
}
