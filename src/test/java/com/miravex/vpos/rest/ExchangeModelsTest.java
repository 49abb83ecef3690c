/*
 * Checks that the REST exchange models survive a Jackson JSON round trip and report the first
 * failing rule from their own validation. It also checks that bean validation picks its rules for
 * an iOS load request by whether a session id is set, that a fare card summary turns into an XML
 * element and back, and that NCS transactions are grouped by their transactionType field. Each
 * test builds its own objects, and the only fields they share are the JSON fixtures and the
 * mapper.
 */
package com.miravex.vpos.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miravex.persistencedatalibrary.nis.WSCSCIssue;
import com.miravex.persistencedatalibrary.nis.WSCSCPassLoad;
import com.miravex.persistencedatalibrary.nis.WSCSCValueLoad;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.csc.CscValidationSummaryPassItem;
import com.miravex.vpos.rest.csc.CscValidationSummaryPojo;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;
import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.ios.IOSApduResponse;
import com.miravex.vpos.rest.exchange.ios.IOSLoadReq;
import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.miravex.vpos.rest.exchange.shared.VCardTransactionResults;
import com.miravex.vpos.util.NCSTransactionDeserializer;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

/**
 * REST exchange models: JSON, validation, iOS validation groups, the fare card summary's
 * XML form; NCS transactions.
 */
public class ExchangeModelsTest {

    /**
     * Terminal attributes fixture, spliced into SV under trmAttributes. Every field except
     * merchantId, merchantType and terminalId holds "0".
     */
    private static final String TERMINAL = "{\"merchantId\":\"M1\",\"merchantType\":\"T\",\"terminalId\":\"POS-7\","
            + "\"processingCode\":\"0\",\"posEntryMode\":\"0\",\"authorizationIdResponse\":\"0\",\"dateCutoverTime\":\"0\"}";
    /**
     * Stored value request for 500 whose paymentType has a space after the comma, which the first
     * test expects validation to remove.
     */
    private static final String SV = "{\"amount\":500,\"trxAttributes\":{\"paymentType\":\"Cash, CreditCard\",\"netValue\":500},"
            + "\"trmAttributes\":" + TERMINAL + "}";

    /**
     * JUnit builds a fresh test instance for each test method, so no mapper is shared between
     * tests.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void requestsReadAndWriteJsonAndValidate() throws Exception {
        StoredValueReq request = mapper.readValue(SV, StoredValueReq.class);

        // The error message doubles as the assertion message, so a failure shows which rule the
        // fixture broke.
        assertTrue(request.getErrorMessage(), request.isValid());
        // isValid rewrites the field as it checks it: "Cash, CreditCard" comes back as
        // "Cash,CreditCard".
        assertEquals("validation drops the spaces", "Cash,CreditCard", request.getTrxAttributes().getPaymentType());
        assertEquals("POS-7", request.getTrmAttributes().getTerminalId());
        // Writing and reading back must give an equal request, so equals has to cover the nested
        // transaction and terminal attributes.
        assertEquals(request, mapper.readValue(mapper.writeValueAsString(request), StoredValueReq.class));

        // A blank terminalId counts as invalid, and the message names the nested class before the
        // field.
        request.getTrmAttributes().setTerminalId(" ");
        assertFalse(request.isValid());
        assertEquals("ExtTerminalAttributes: invalid terminalId", request.getErrorMessage());

        // With trmAttributes null, the paymentType message is the one reported.
        request.setTrmAttributes(null);
        request.getTrxAttributes().setPaymentType("Barter");
        assertEquals("ExtTransactionAttributes: invalid paymentType", request.getErrorMessage());
        // Amount is checked ahead of the transaction attributes: with both broken, only "amount is
        // null" comes back.
        request.setAmount(null);
        assertEquals("amount is null", request.getErrorMessage());
    }

    @Test
    public void resultsCarryTheirCodeAsJson() throws Exception {
        // CSC_ERROR is written as errorCode -9 in the JSON, while VposException maps the same enum
        // value to external code 1, so the two numberings are not the same.
        ErrorResult error = new ErrorResult(ErrorCode.CSC_ERROR, "card gone");
        String json = error.toString();
        assertTrue(json, json.contains("\"resultCode\":\"ERROR\"") && json.contains("\"errorCode\":-9"));
        assertTrue(error.isError());
        assertEquals(1, new VposException("x", ErrorCode.CSC_ERROR).getExternalErrorCode());
        assertTrue(new FareCardResult(ResultCode.CONTINUE).isContinue());
    }

    @Test
    public void iosValidationGroupsFollowTheSessionId() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        IOSLoadReq load = new IOSLoadReq();
        // Seven zero bytes keep uid out of the violation set, so only the rules under test show
        // up.
        load.setUid(new byte[7]);

        // An empty property path means the violation sits on the class itself, from the check that
        // at least one product is present.
        assertEquals("a product first (the class-level check)", Set.of(""), paths(validator.validate(load)));
        // validate runs again only to read the message; with a single violation, the iterator's
        // first element is that one.
        assertEquals("Please provide at least SV request or Add Fare Product request.",
                validator.validate(load).iterator().next().getMessage());
        // An empty StoredValueReq satisfies the class-level check and adds no violation of its own
        // here.
        load.setSvReq(new StoredValueReq());
        // Without a session id the request is treated as the first call, so authCounter is
        // required.
        assertEquals("the first call needs the auth counter", Set.of("authCounter"), paths(validator.validate(load)));
        load.setAuthCounter(new byte[2]);
        assertTrue(paths(validator.validate(load)).isEmpty());

        // Setting a session id switches to the second-call rules: authCounter may now be null, but
        // apduResponses is required.
        load.setSessionId("S1");
        load.setAuthCounter(null);
        assertEquals("the second call needs the APDU responses", Set.of("apduResponses"), paths(validator.validate(load)));
        // Only the element's apdu property fails, which shows list elements are validated one by
        // one.
        load.setApduResponses(Collections.singletonList(new IOSApduResponse("zz", "1", null)));
        assertEquals(Set.of("apduResponses[0].apdu"), paths(validator.validate(load)));
    }

    @Test
    public void loadRequestsAllowOneProductWhenAsked() throws Exception {
        IOSLoadReq load = new IOSLoadReq();
        load.setSvReq(mapper.readValue(SV, StoredValueReq.class));
        // validate(true) returns quietly for a complete stored value request.
        load.validate(true);
        load.getSvReq().setAmount(null);
        // The message differs from getErrorMessage's "amount is null", so validate reports missing
        // fields with its own wording.
        VposException missing = assertThrows(VposException.class, () -> load.validate(false));
        assertTrue(missing.getMessage().endsWith("amount is missing"));
    }

    /**
     * Reduces violations to a set of property path strings, so assertions ignore order and
     * messages, and repeated paths collapse into one.
     */
    private static Set<String> paths(Set<? extends ConstraintViolation<?>> violations) {
        return violations.stream().map(v -> v.getPropertyPath().toString()).collect(Collectors.toSet());
    }

    @Test
    public void fareCardSummaryGoesToXmlAndBack() {
        CscValidationSummaryPojo summary = new CscValidationSummaryPojo();
        summary.setSvRemaining("2000");
        summary.setRiderClassification("1");
        CscValidationSummaryPassItem pass = new CscValidationSummaryPassItem();
        pass.setFareInstrumentId("101");
        summary.setPassList(new CscValidationSummaryPassItem[] { pass });

        FareCardResult result = new FareCardResult(ResultCode.OK);
        result.setFareCardSummary(summary);

        // The summary is held as a DOM element whose tag is OpCSCValidationSummary.
        assertEquals("OpCSCValidationSummary", result.getFareCardSummaryElement().getTagName());
        CscValidationSummaryPojo back = result.getFareCardSummary();
        assertEquals("2000", back.getSvRemaining());
        // A single pass still comes back as a one-element array rather than being lost.
        assertEquals("a lone pass still reads as a list", "101", back.getPassList()[0].getFareInstrumentId());
        // With no summary set, the getter returns null instead of throwing.
        assertNull(new FareCardResult(ResultCode.OK).getFareCardSummary());
    }

    @Test
    public void ncsTransactionsAreSortedByKind() {
        // Four transactions told apart only by transactionType: one issue, two value loads and one
        // pass load.
        String transactions = "[{\"transactionType\":\"WSCSCIssue\",\"transactionNumber\":1},"
                + "{\"transactionType\":\"WSCSCValueLoad\",\"transactionNumber\":2},"
                + "{\"transactionType\":\"WSCSCValueLoad\",\"transactionNumber\":3},"
                + "{\"transactionType\":\"WSCSCPassLoad\",\"transactionNumber\":4,\"fareProductId\":101}]";

        VCardTransactionResults results = new VCardTransactionResults();
        // Parses the array and files each entry into the list for its kind.
        results.populateTransactions(transactions);

        assertTrue(results.getIssueTransaction() instanceof WSCSCIssue);
        assertEquals(2, results.getValueLoadTransaction().size());
        // Value loads keep their input order: index 1 is transaction 3.
        assertEquals(Long.valueOf(3), results.getValueLoadTransaction().get(1).getTransactionNumber());
        assertTrue(results.getPassLoadTransaction().get(0) instanceof WSCSCPassLoad);
        // A kind with no entries gives an empty list, not null.
        assertTrue(results.getValueRemoveTransaction().isEmpty());
        // The grouped result serialises again with one JSON field per kind.
        assertTrue(results.getTransactionString().contains("\"valueLoadTransaction\""));
        assertTrue(NCSTransactionDeserializer.deserialize("[]").isEmpty());
        // An unknown transactionType fails with VposException instead of being skipped.
        assertThrows(VposException.class, () -> NCSTransactionDeserializer.deserialize("[{\"transactionType\":\"Other\"}]"));
        assertTrue(new WSCSCValueLoad().equals(new WSCSCValueLoad()));
    }
}
