/*
 * Drives CRNWalletModule and CRNSafetyNetModule through a JsHost. TapAndPayClient.setWallet and
 * PayClient.setSyncedWallet choose the active wallet, its token states and the bundle that syncs,
 * CardStandIn.enableNfc turns NFC on, and answerStartedActivity settles the screens the module
 * starts for a result. Provisioning and the wallet button are checked through the intents they
 * start, read with Robolectric's activity shadow, and through the event lines sent to views. The
 * After step clears the wallet, the tokens and the synced wallet, so each test begins on a device
 * with no wallet.
 */
package com.zalmevex.emv.provision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.pay.PayClient;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.lordarex.host.JsHost;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.card.CardStandIn;

/**
 * The wallet module against the Tap and Pay and Pay stand-ins and Robolectric's NFC, and SafetyNet
 * through the real client, without Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletModuleTest {

    private JsHost host;

    @Before
    public void start() throws Exception {
        host = new JsHost(line -> { });
    }

    @After
    public void reset() {
        TapAndPayClient.setWallet(null, Collections.emptyMap());
        PayClient.setSyncedWallet(null);
    }

    /**
     * Returns only the outcome part of the method's result line: the greedy ".* -> " removes
     * everything through the last arrow, so "CRNWalletModule.getNonce -> resolve 1a2b" becomes
     * "resolve 1a2b".
     */
    private String call(String method, Object... args) throws Exception {
        host.call("CRNWalletModule", method, args);
        return host.await("CRNWalletModule." + method + " -> ", 5000).replaceFirst(".* -> ", "");
    }

    @Test
    public void nfcChecksFollowTheHardwareAndItsSwitch() throws Exception {
        // With false the check resolves true although NFC is off, so false asks about the hardware
        // alone; with true the switch must also be on, as the call after enableNfc shows.
        assertEquals("resolve true", call("isdeviceNFCEnabled", false));
        assertEquals("resolve false", call("isdeviceNFCEnabled", true));
        // With the true flag, NFC being off makes getActiveWalletId reject before any wallet
        // result shows.
        assertEquals("reject NFC-NOT-SUPPORTED | NFC-NOT-SUPPORTED", call("getActiveWalletId", true));
        CardStandIn.enableNfc();
        assertEquals("resolve true", call("isdeviceNFCEnabled", true));
        assertEquals("resolve false", call("isGooglePayDefaultWallet"));
    }

    @Test
    public void walletQueriesAnswerFromTheWallet() throws Exception {
        // No wallet is set yet, so every query below takes its failure path.
        assertEquals("reject NO-ACTIVE-WALLET | NO-ACTIVE-WALLET", call("getActiveWalletId", false));
        assertEquals("resolve TAP_AND_PAY_TOKEN_NOT_FOUND", call("getTokenStatus", "t-1"));
        // getNonce relies on getLinkingToken, which fails with TAP_AND_PAY_NO_ACTIVE_WALLET
        // (15002) unless the given id is the active wallet; the empty code gives the two spaces
        // before the bar.
        assertEquals("reject  | ApiException: 15002: ", call("getNonce", "w-1"));
        // PayClient syncs only the wallet named through setSyncedWallet; with none named it fails
        // with API_NOT_CONNECTED, code 17.
        assertEquals("reject  | ApiException: 17: ", call("syncBundle", "w-1"));

        Map<String, TokenStatus> tokens = new LinkedHashMap<>();
        // The assertions below expect state 5 to come back as TOKEN_STATE_ACTIVE, and t-2's state
        // 7 as an error text rather than a state name.
        tokens.put("t-1", new TokenStatus(5, true));
        tokens.put("t-2", new TokenStatus(7, false));
        // setWallet copies these entries into the client's static map, which reset empties again
        // after the test.
        TapAndPayClient.setWallet("w-1", tokens);
        assertEquals("resolve w-1", call("getActiveWalletId", false));
        assertEquals("resolve TOKEN_STATE_ACTIVE", call("getTokenStatus", "t-1"));
        assertEquals("resolve Error fetching token state", call("getTokenStatus", "t-2"));
        // The linking token is a hex hash built from the wallet id and the token ids, so only the
        // resolve prefix is checked.
        assertTrue("the linking token is the nonce", call("getNonce", "w-1").startsWith("resolve "));
        PayClient.setSyncedWallet("w-1");
        assertEquals("resolve SUCCESS", call("syncBundle", "w-1"));
    }

    @Test
    public void createWalletSettlesOnTheActivityResult() throws Exception {
        host.call("CRNWalletModule", "createWallet");
        // createWallet starts the create-wallet screen for a result, and RESULT_OK resolves the
        // promise while a cancel rejects it.
        host.answerStartedActivity(Activity.RESULT_OK, Collections.emptyMap());
        assertEquals("CRNWalletModule.createWallet -> resolve CREATE-WALLET-SUCCESS", host.await("CRNWalletModule", 5000));
        host.call("CRNWalletModule", "createWallet");
        host.answerStartedActivity(Activity.RESULT_CANCELED, Collections.emptyMap());
        assertEquals("CRNWalletModule.createWallet -> reject CREATE-WALLET-FAILED | CREATE-WALLET-FAILED",
                host.await("CRNWalletModule", 5000));
    }

    @Test
    public void provisioningPushesTheCardOrAsksForItsOpc() throws Exception {
        host.call("CRNWalletModule", "provisionNXP", "nxp://wallet.example/digitize");
        // getNextStartedActivityForResult also removes what it returns, so null means the first
        // link started nothing for a result.
        assertNull("nothing opens that link", shadowOf(host.activity).getNextStartedActivityForResult());
        host.call("CRNWalletModule", "provisionNXP", "https://wallet.example/digitize");
        // Unlike get, peek leaves the started intent queued for the answer that follows.
        assertEquals("com.google.android.gms", shadowOf(host.activity).peekNextStartedActivityForResult().intent.getPackage());
        // The result's extra_issuer_token_id becomes the tokenId of the success event.
        host.answerStartedActivity(Activity.RESULT_OK, Collections.singletonMap("extra_issuer_token_id", "tok-nxp"));
        assertEquals("event onProvisionSuccessEvent to view 0: {tokenId=tok-nxp}", host.await("event", 1000));

        // An empty OPC as the last argument is expected to bring up a dialog and to start no push.
        host.call("CRNWalletModule", "provisionEMV", "A Rider", "1 Main St", "Springfield", "IL", "US", "62701", "5550100",
                "Transit card", "0304", "");
        assertEquals("dialog No OPC set: You need to set an OPC before this card can be added.", host.await("dialog", 1000));

        host.call("CRNWalletModule", "provisionEMV", "A Rider", "1 Main St", "Springfield", "IL", "US", "62701", "5550100",
                "Transit card", "0304", "opc-1");
        Intent push = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        assertEquals(TapAndPayClient.ACTION_PUSH_TOKENIZE, push.getAction());
        assertArrayEquals("the OPC goes Base64-encoded", "b3BjLTE=".getBytes(StandardCharsets.UTF_8),
                push.getByteArrayExtra("opaquePaymentCard"));
        assertEquals(6, push.getIntExtra("network", 0));
        assertEquals(3, push.getIntExtra("tokenServiceProvider", 0));
        assertEquals("0304", push.getStringExtra("lastDigits"));
        // A cancelled push ends in the failure event, which carries no token id.
        host.answerStartedActivity(Activity.RESULT_CANCELED, Collections.emptyMap());
        assertEquals("event onProvisionFailureEvent to view 0: {event=onProvisionFailureEvent}", host.await("event", 1000));
    }

    @Test
    public void buttonPropsReachTheViewAndAPressProvisionsOrNotifies() throws Exception {
        // With only init set, a press is expected to send onPressEvent to view 21.
        host.createView("CRNWalletButton", 21, Collections.singletonMap("init", true)).performClick();
        assertEquals("event onPressEvent to view 21: {event=onPressEvent}", host.await("event", 1000));

        Map<String, Object> props = new LinkedHashMap<>();
        props.put("cardName", "Transit card");
        props.put("cardHolder", "A Rider");
        props.put("cardLast4digits", "0304");
        props.put("opc", "opc-1");
        host.createView("CRNWalletButton", 22, props).performClick();
        // The button's cardName and cardLast4digits props reach the push intent as displayName and
        // lastDigits.
        Intent push = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        assertEquals("Transit card", push.getStringExtra("displayName"));
        assertEquals("0304", push.getStringExtra("lastDigits"));
        host.answerStartedActivity(Activity.RESULT_OK, Collections.singletonMap("extra_issuer_token_id", "tok-9"));
        // Awaiting the longer text skips any other event line that view 22 may record first, such
        // as a press event.
        assertEquals("event onProvisionSuccessEvent to view 22: {tokenId=tok-9}", host.await("event onProvisionSuccessEvent", 1000));
    }

    @Test
    public void safetyNetRejectsWithoutGooglePlayServices() throws Exception {
        host.call("CRNSafetyNetModule", "sendSafetyNetRequest", "nonce-1", "key");
        String line = host.await("CRNSafetyNetModule", 5000);
        // Without Google Play services the SafetyNet call fails with code 17; the comparison stops
        // at "17: ", so whatever text follows it does not affect the check.
        assertEquals("CRNSafetyNetModule.sendSafetyNetRequest -> reject Attestation Request ERROR | ApiException: 17: ",
                line.substring(0, line.indexOf("17: ") + 4));
    }
}
