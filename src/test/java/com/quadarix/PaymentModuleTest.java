/*
 * Drives CRNPaymentModule through a JsHost, which takes calls by module and method name and
 * records each result or event as a text line; await waits up to the given milliseconds for a line
 * matching the given text and gives null if none comes. PaymentsClient.setAnswers chooses whether
 * the wallet reports ready and which payment data it returns, and answerStartedActivity settles
 * the payment screen the module starts. The last test calls PaymentsUtil, Merchant and
 * ShipingAddress directly, and reaches a private method by reflection, to check the request JSON
 * and the environment codes.
 */
package com.quadarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.lordarex.host.JsHost;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google Pay button and payment request against the wallet stand-in, and the rules
 * the requests are built by.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentModuleTest {

    /**
     * Minimal payment data holding only the gateway token under
     * paymentMethodData.tokenizationData; the success case expects that token, tok-1, in the
     * callback line.
     */
    private static final String PAYMENT = "{\"paymentMethodData\":{\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"tok-1\"}}}";

    /**
     * A new host for each test, so a line recorded in one test is never awaited in another.
     */
    private JsHost host;

    @Before
    public void start() throws Exception {
        // The lambda discards each line the host hands it, so assertions read results only through
        // await.
        host = new JsHost(line -> { });
    }

    @After
    public void reset() {
        // Puts the wallet back to not ready with no payment data; the first, unset call in
        // showGooglePayButtonResolvesWhetherTheDeviceIsReady relies on this state to resolve
        // false.
        PaymentsClient.setAnswers(false, null);
    }

    /**
     * Only the price varies between calls, so each case in paymentResultsReachTheirCallbacks
     * differs by the wallet's answer or the price text alone.
     */
    private void pay(String price) throws Exception {
        host.call("CRNPaymentModule", "makePaymentRequest", "VISA", "PAN_ONLY", "example", "gw-1", "", "Transit", price,
                "Fare", "USD", "false", "US", "ENVIRONMENT_TEST");
    }

    @Test
    public void showGooglePayButtonResolvesWhetherTheDeviceIsReady() throws Exception {
        host.call("CRNPaymentModule", "showGooglePayButton", "VISA", "PAN_ONLY", "ENVIRONMENT_TEST");
        // In the reset state the wallet is not ready, so the promise resolves false.
        assertEquals("CRNPaymentModule.showGooglePayButton -> resolve false", host.await("CRNPaymentModule", 5000));

        PaymentsClient.setAnswers(true, null);
        // Readiness is now true, and the production environment string is passed so that both
        // environments are exercised.
        host.call("CRNPaymentModule", "showGooglePayButton", "VISA", "PAN_ONLY", "ENVIRONMENT_PRODUCTION");
        assertEquals("CRNPaymentModule.showGooglePayButton -> resolve true", host.await("CRNPaymentModule", 5000));
    }

    @Test
    public void paymentResultsReachTheirCallbacks() throws Exception {
        // Ready, with PAYMENT queued: a RESULT_OK answer to the started screen should put tok-1 in
        // the callback.
        PaymentsClient.setAnswers(true, PaymentData.fromJson(PAYMENT));
        pay("12.50");
        host.answerStartedActivity(Activity.RESULT_OK, Collections.emptyMap());
        assertEquals("CRNPaymentModule.makePaymentRequest -> callback tok-1", host.await("CRNPaymentModule.makePaymentRequest", 5000));

        PaymentsClient.setAnswers(false, null);
        pay("12.50");
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it takes the failure
        // path, which the test expects to report status 17.
        host.answerStartedActivity(1, Collections.emptyMap());
        assertEquals("the status code of the failure", "CRNPaymentModule.makePaymentRequest -> callback 17",
                host.await("CRNPaymentModule.makePaymentRequest", 5000));

        pay("12.50");
        host.answerStartedActivity(Activity.RESULT_CANCELED, Collections.emptyMap());
        // A cancel should record no line at all, so await gets only 500 ms, and the null it
        // returns is the pass.
        assertNull("a cancel calls neither callback", host.await("CRNPaymentModule.makePaymentRequest", 500));

        // A price that is not a number fails with no activity answer, so the error reaches the
        // callback before any payment screen result is needed.
        pay("twelve");
        assertEquals("CRNPaymentModule.makePaymentRequest -> callback Google Pay Request failed. Please check your data and try again.",
                host.await("CRNPaymentModule.makePaymentRequest", 5000));
    }

    @Test
    public void buttonPressReachesItsView() {
        // The view tag 11 comes back in the event line, which shows that the press reached the
        // view this host created.
        host.createView("CRNPaymentButton", 11, Collections.emptyMap()).performClick();
        assertEquals("event onPressEvent to view 11: {event=onPressEvent}", host.await("event", 1000));
    }

    @Test
    public void requestsFollowTheirRules() throws Exception {
        // The request gets two networks and an empty auth-method list; the assertions expect
        // PAN_ONLY to be filled in as the only method, and apiVersion 2.
        JSONObject ready = PaymentsUtil.getIsReadyToPayRequest(Arrays.asList("VISA", "AMEX"), Collections.emptyList()).get();
        JSONObject parameters = ready.getJSONArray("allowedPaymentMethods").getJSONObject(0).getJSONObject("parameters");
        assertEquals("[\"PAN_ONLY\"]", parameters.getJSONArray("allowedAuthMethods").toString());
        assertEquals(2, ready.getInt("apiVersion"));

        // A gateway of a single space counts as blank, per the assertion below; the empty direct
        // key leaves tokenization as PAYMENT_GATEWAY.
        Merchant merchant = new Merchant.MerchantBuilder().setGateway(" ").setGatewayMerchantId("m-1")
                .setDirectTokenizationPublicKey("").setMerchantName("Transit").build();
        ShipingAddress address = new ShipingAddress.ShippingAddressBuilder().setAddressRequired(true)
                .setPhoneNumber("true").setSupportedCountryCodes("US").build();
        // The auth methods are passed as null here, and the assertions still expect a gateway
        // request and an address requirement.
        JSONObject payment = PaymentsUtil.getPaymentDataRequest(Collections.singletonList("VISA"), null, merchant, "12.50",
                "Fare", "USD", address).get();
        JSONObject tokenization = payment.getJSONArray("allowedPaymentMethods").getJSONObject(0).getJSONObject("tokenizationSpecification");
        assertEquals("PAYMENT_GATEWAY", tokenization.getString("type"));
        assertEquals("a blank gateway gets the placeholder", "example", tokenization.getJSONObject("parameters").getString("gateway"));
        assertEquals("the price keeps its cents", "12.50", payment.getJSONObject("transactionInfo").getString("totalPrice"));
        assertTrue(payment.getBoolean("shippingAddressRequired"));

        // A non-empty public key switches tokenization to DIRECT even though a gateway is also
        // set.
        Merchant direct = new Merchant.MerchantBuilder().setGateway("g").setGatewayMerchantId("m")
                .setDirectTokenizationPublicKey("KEY").setMerchantName("Transit").build();
        JSONObject directPayment = PaymentsUtil.getPaymentDataRequest(Collections.singletonList("VISA"), null, direct, "1",
                "Fare", "USD", address).get();
        assertEquals("DIRECT", directPayment.getJSONArray("allowedPaymentMethods").getJSONObject(0)
                .getJSONObject("tokenizationSpecification").getString("type"));
        // Micros are millionths: 12,500,000 / 1,000,000 = 12.5, and the result is expected with
        // two decimals.
        assertEquals("12.50", PaymentsUtil.microsToString(12500000));

        // getEnvironment is private, so invoke would throw IllegalAccessException without the
        // setAccessible call below.
        Method environment = CRNPaymentModule.class.getDeclaredMethod("getEnvironment", String.class);
        environment.setAccessible(true);
        // The reflective calls run on the module instance the host created, the one the other
        // tests drive.
        CRNPaymentModule module = (CRNPaymentModule) host.modules.get("CRNPaymentModule");
        assertEquals(1, environment.invoke(module, "ENVIRONMENT_PRODUCTION"));
        assertEquals(3, environment.invoke(module, "ENVIRONMENT_TEST"));
        // An unknown name should give 100100100, which is neither the production value (1) nor the
        // test value (3).
        assertEquals(100100100, environment.invoke(module, "OTHER"));
        assertFalse(module.getName().isEmpty());
    }
}
