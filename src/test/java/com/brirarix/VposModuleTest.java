/*
 * Drives VposModule through JsHost the way JS calls it: each test calls a VPOS method by name,
 * waits for its callback line, and checks the TaskResult JSON or the process-wide singletons.
 * Setup clears TransientVariables, starts a VposServer, stores a config that points at it with
 * debug on, and sets token-1; teardown settles pending work before it stops the server. A card
 * enters the field through host.presentCard, or once through a direct TagDetectorService
 * broadcast, and CardStandIn.cardOf reaches the card itself.
 */
package com.brirarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.brirarix.activities.TagDetectorService;
import com.brirarix.constants.ApplicationConstants;
import com.brirarix.interfaces.LocalDataStore;
import com.brirarix.utility.GlobalApplicationVariables;
import com.brirarix.utility.TransientVariables;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lordarex.host.JsHost;
import com.miravex.vpos.trm.mock.MockCardReader;
import com.miravex.vpos.trm.mock.MockCardTear;

import javax.xml.bind.DatatypeConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.card.CardStandIn;
import standin.vpos.VposServer;

/**
 * Tag detection and the VPOS module as JS calls it, against the vPOS server stand-in and the
 * card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VposModuleTest {

    private VposServer server;
    private JsHost host;

    @Before
    public void start() throws Exception {
        // the module's state is process-wide, as in the app
        TransientVariables.getInstance().dispose();
        server = new VposServer(0);
        // The line listener does nothing; the tests read replies through await and host.output
        // instead.
        host = new JsHost(line -> { });
        // Debug is on by default so the API history is recorded; logsOnlyInDebugMode turns it off
        // itself.
        configure(server.url(), true);
        call("setAuthToken", "token-1");
    }

    @After
    public void stop() {
        // Lets work still running after the last answer finish before the server it calls goes
        // away.
        host.settle(1500);
        server.stop();
    }

    private void configure(String url, boolean debug) throws Exception {
        // Region is sent as the number 2 and read back as the text "2"; the url is put in
        // unescaped, so it must hold no quote.
        call("setConfig", "{\"url\":\"" + url + "\",\"deviceId\":\"PGF00501\",\"region\":2,\"debug\":" + debug + "}");
    }

    /**
     * The callback's TaskResult, once the call has settled.
     */
    private JsonNode call(String method, Object... args) throws Exception {
        host.call("VPOS", method, args);
        String line = host.await("VPOS." + method + " -> callback ", 30000);
        // Skips the 13 characters of " -> callback " so that only the JSON after it is parsed: a
        // line "VPOS.getLogs -> callback {...}" yields {...}.
        return new ObjectMapper().readTree(line.substring(line.indexOf(" -> callback ") + 13));
    }

    /**
     * The status of a call whose result carries an exception's text, which the result writes
     * unescaped.
     */
    private String status(String method, Object... args) throws Exception {
        host.call("VPOS", method, args);
        String line = host.await("VPOS." + method + " -> callback ", 30000);
        // With (?s) the pattern spans line breaks and keeps only the first code value; when no
        // code is found, the whole line comes back and the assertion shows it.
        return line.replaceAll("(?s).*?\\{\"code\":\"([A-Z_]+)\".*", "$1");
    }

    @Test
    public void configTokenAndTheCardInTheField() throws Exception {
        assertEquals(server.url(), GlobalApplicationVariables.getInstance().getServerURL());
        assertEquals("2", GlobalApplicationVariables.getInstance().getRegion());
        assertEquals("token-1", GlobalApplicationVariables.getInstance().getAuthToken());
        // The text null gives no config, and that reply is valid JSON, so call can read it.
        assertEquals("CONFIG_SAVE_ERROR", call("setConfig", "null").get("code").asText());
        // Malformed JSON fails in parsing, and that reply carries exception text, so status is
        // used here.
        assertEquals("CONFIG_SAVE_EXCEPTION", status("setConfig", "{bad"));
        assertEquals("CONFIG_SAVE_ERROR", status("setConfig", "{\"url\":\"" + server.url() + "\",\"deviceId\":\"PGF00501\"}"));
        // setConfig checks url, deviceId and region before it stores any of them, so the refused
        // config leaves the earlier region in place.
        assertEquals("the config without region is not stored", "2", GlobalApplicationVariables.getInstance().getRegion());
        // setAuthToken rejects an empty token without touching the stored one.
        assertEquals("AUTH_TOKEN_ERROR", status("setAuthToken", ""));
        assertEquals("token-1", GlobalApplicationVariables.getInstance().getAuthToken());

        // dispose in setup left no tag, so the connection check fails.
        assertEquals("CARD_CONNECTION_ERROR", call("isCardDetected").get("code").asText());
        Tag tag = host.presentCard("DESFire");
        // The tag alone sets the SAK, before any VPOS call.
        assertEquals("20", TransientVariables.getInstance().getSAK());
        JsonNode detected = call("isCardDetected");
        assertEquals("CARD_CONNECTION_SUCCESS", detected.get("code").asText());
        // The seven-byte UID as upper-case hex, in the tag's own byte order.
        assertEquals("01020304050607", detected.get("data").asText());
        assertEquals(tag, TransientVariables.getInstance().getTag());
    }

    @Test
    public void tagDetectorServiceStoresTheTagAndUid() {
        Tag tag = CardStandIn.tag("Classic");
        // The broadcast goes straight to the receiver, without the host, so this shows that the
        // receiver alone fills in the tag and the UID.
        new TagDetectorService().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals(tag, TransientVariables.getInstance().getTag());
        // A Classic tag gives a four-byte UID and SAK 08, against seven bytes and 20 for the
        // DESFire tag.
        assertEquals("01020304", TransientVariables.getInstance().getTagUID());
        assertEquals("08", TransientVariables.getInstance().getSAK());
    }

    @Test
    public void summaryAndCatalogCarryWhatTheCardHolds() throws Exception {
        host.presentCard("DESFire");
        JsonNode summary = call("getCardSummary");
        assertEquals("CARD_SUMMARY_FETCH_SUCCESS", summary.get("code").asText());
        assertEquals(2000, summary.at("/data/cardSummary/balance").asInt());

        JsonNode catalog = call("getProductCatalog");
        assertEquals("PRODUCT_CATALOG_FETCH_SUCCESS", catalog.get("code").asText());
        // Index 1 is payable from the balance and index 2 is not; the indexes are positions in the
        // products array.
        assertTrue(catalog.at("/data/products/1/payableFromBalance").asBoolean());
        assertTrue(!catalog.at("/data/products/2/payableFromBalance").asBoolean());

        call("addValue", "{\"amount\":321,\"transactionAttributes\":{\"paymentType\":\"Cash\",\"netValue\":321}}");
        host.presentCard("Classic");
        host.presentCard("DESFire");
        // 2000 before plus 321 added gives 2321, so presenting another card in between does not
        // lose the first card's stored value.
        assertEquals("the card brought back keeps its value", 2321, call("getCardSummary").at("/data/cardSummary/balance").asInt());
    }

    @Test
    public void valueAndPassLoadsWriteTheCard() throws Exception {
        Tag tag = host.presentCard("Classic");
        JsonNode value = call("addValue", "{\"amount\":700,\"transactionAttributes\":{\"paymentType\":\"Cash\",\"netValue\":700}}");
        assertEquals("ADD_VALUE_SUCCESS", value.get("code").asText());
        assertEquals(700, value.at("/data/cardSummary/balance").asInt());
        MockCardReader card = CardStandIn.cardOf(tag);
        // The card is read directly, not through the module, so this checks what was written
        // rather than what the module reports.
        card.authenticateA(2, new byte[] { -1, -1, -1, -1, -1, -1 });
        // Only the first five bytes, ten hex digits, are compared.
        assertEquals("block 8 holds the balance", "01000002BC", DatatypeConverter.printHexBinary(card.read(8, 1)).substring(0, 10));

        JsonNode pass = call("addPass", "{\"fareInstrumentId\":101}");
        assertEquals("ADD_PASS_SUCCESS", pass.get("code").asText());
        assertEquals(101, pass.at("/data/cardSummary/fareInstrumentId").asInt());

        JsonNode unknown = call("addPass", "{\"fareInstrumentId\":999}");
        // An unknown fareInstrumentId fails, with its reason in data.result.message.
        assertEquals("ADD_PASS_ERROR", unknown.get("code").asText());
        assertEquals("no such product: 999", unknown.at("/data/result/message").asText());
    }

    @Test
    public void convertStepsThroughItsWorkflow() throws Exception {
        host.presentCard("DESFire");
        JsonNode converted = call("convertCard", "{\"walletId\":\"W1\",\"nextStep\":\"CloseSession\"}");
        assertEquals("CONVERT_CARD_SUCCESS", converted.get("code").asText());
        assertTrue(converted.at("/data/virtualCard/hotlisted").asBoolean());
        assertTrue("the attempt id comes with the result", converted.at("/data/rmpAttemptId").asText().length() > 0);
        // The result carries the attempt id while the stored one is left as an empty string, not
        // null.
        assertEquals("", TransientVariables.getInstance().getRmpAttemptId());
    }

    @Test
    public void tap1AndTap2StepThroughTheirWorkflows() throws Exception {
        host.presentCard("Classic");
        JsonNode read = call("nxpCardRead", "{\"walletId\":\"W1\"}");
        assertEquals("NXP_CARD_READ_SUCCESS", read.get("code").asText());
        assertEquals(read.at("/data/result/workflowId").asText(), TransientVariables.getInstance().getWorkflowId());

        JsonNode hotlisted = call("nxpHotlistCard", "{\"walletId\":\"W1\"}");
        assertEquals("NXP_HOTLIST_CARD_SUCCESS", hotlisted.get("code").asText());
        assertTrue(hotlisted.at("/data/cardSummary/hotlisted").asBoolean());
    }

    @Test
    public void digitizationRefreshNeedsNoCard() throws Exception {
        // No card is presented; csn and nonce alone are enough.
        JsonNode refreshed = call("nxpRefreshDigitizationURI", "{\"csn\":\"0102\",\"nonce\":\"n1\"}");
        assertEquals("NXP_DIGITIZATION_URI_REFRESH_SUCCESS", refreshed.get("code").asText());
        assertEquals(32, refreshed.at("/data/digitizationReference").asText().length());
        JsonNode refused = call("nxpRefreshDigitizationURI", "{\"nonce\":\"n1\"}");
        // Without csn the refresh is refused.
        assertEquals("NXP_DIGITIZATION_URI_REFRESH_ERROR", refused.get("code").asText());
    }

    @Test
    public void failuresGiveTheirStatus() throws Exception {
        // No tag is present, so the connection check fails.
        JsonNode notConnected = call("getCardSummary");
        assertEquals("CARD_CONNECTION_ERROR", notConnected.get("code").asText());

        Tag desfire = host.presentCard("DESFire");
        // The parse error's text is in the reply, so status reads the code from the raw text.
        assertEquals("malformed JSON", "ADD_VALUE_EXCEPTION", status("addValue", "{amount"));
        JsonNode refused = call("addValue", "{\"amount\":0}");
        assertEquals("ADD_VALUE_ERROR", refused.get("code").asText());
        assertEquals("error", refused.at("/data/result/responseCode").asText());

        // the card tears the T-purse read of the workflow's first step
        CardStandIn.cardOf(desfire).addCardTear(new MockCardTear(false, 50, 0));
        assertEquals("NXP_CARD_READ_ERROR", call("nxpCardRead", "{\"walletId\":\"W1\"}").get("code").asText());
        host.settle(1500);
        // There must be exactly one callback line for the torn call, because a failed call must
        // not answer JS twice; settle gives a late second answer time to appear.
        assertEquals("one answer", 1, host.output.stream().filter(line -> line.startsWith("VPOS.nxpCardRead -> callback")).count());

        // JS has set no token
        LocalDataStore.getInstance().storeString(ApplicationConstants.AUTH_TOKEN, null);
        // The token was cleared with storeString because setAuthToken refuses an empty one.
        JsonNode unauthorized = call("getCardSummary");
        assertEquals("a 401", "CARD_SUMMARY_FETCH_ERROR", unauthorized.get("code").asText());
        assertEquals("no auth token", unauthorized.at("/data/error").asText());
        assertNull("the failed session was not opened", TransientVariables.getInstance().getSessionID());
    }

    @Test
    public void logsOnlyInDebugMode() throws Exception {
        host.presentCard("Classic");
        call("getCardSummary");
        // The session close follows the callback, so settle waits for its log record.
        host.settle(1500);
        JsonNode logs = call("getLogs");
        assertEquals("GET_LOGS_SUCCESS", logs.get("code").asText());
        assertTrue(logs.get("data").size() > 0);
        boolean closed = false;
        for (JsonNode log : logs.get("data")) {
            // |= keeps true once any record is a SESSION_CLOSE whose body contains "ok" in quotes.
            closed |= log.get("apiName").asText().equals("SESSION_CLOSE") && log.get("responseBody").asText().contains("\"ok\"");
        }
        assertTrue("the device's session closes", closed);
        assertEquals("DELETE_LOGS_SUCCESS", call("deleteLogs").get("code").asText());
        assertEquals(0, call("getLogs").get("data").size());

        // Rewrites the whole config with the same url and debug off; the log calls then answer
        // with errors.
        configure(server.url(), false);
        assertEquals("GET_LOGS_ERROR", call("getLogs").get("code").asText());
        assertEquals("DELETE_LOGS_ERROR", call("deleteLogs").get("code").asText());
    }
}
