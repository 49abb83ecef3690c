/*
 * Response body for closing a session, adding transaction numbers, a previous-transaction status
 * and an autoload flag to the shared command and result fields. It is built either from a
 * CloseSessionResult, whose commands pass through ApduUtils.convertCommands80To81, or from raw
 * values. NON_EMPTY inclusion drops null fields and empty strings or lists from the JSON.
 */
package com.miravex.vpos.rest.exchangeV1;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.rest.exchange.CloseSessionResult;
import com.miravex.vpos.rest.exchange.PreviousTransactionStatus;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Objects;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"trmCommands", "resultCode", "transactionNumbers", "previousTransactionStatus", "autoloadApplied"})
public class CloseSessionResponse extends AbstractResponse {

    private List<Integer> transactionNumbers;
    private PreviousTransactionStatus previousTransactionStatus;

    // Boxed, so it stays null and is left out of the JSON until one of the setters runs.
    private Boolean autoloadApplied;

    // With no arguments the response defaults to ERROR rather than a null result.
    public CloseSessionResponse() {
        resultCode = ResultCode.ERROR;
    }

    // Going through setTrmCommands means an empty converted sequence leaves trmCommands null;
    // transactionNumbers, previousTransactionStatus and autoloadApplied stay null.
    public CloseSessionResponse(CloseSessionResult closeSessionResult) {
        setTrmCommands(ApduUtils.convertCommands80To81(closeSessionResult.getTrmCommands()));
        setResultCode(closeSessionResult.getResultCode());
    }

    // Assigns directly, bypassing the empty-string check in setTrmCommands.
    public CloseSessionResponse(String base64CommandSequence) {
        resultCode = ResultCode.CONTINUE;
        trmCommands = base64CommandSequence;
    }

    public CloseSessionResponse(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public CloseSessionResponse(ResultCode resultCode, String base64CommandSequence, List<Integer> transactionIds) {
        this.resultCode = resultCode;
        this.trmCommands = base64CommandSequence;
        this.transactionNumbers = transactionIds;
    }

    // Returns this so it can be chained after a constructor.
    public CloseSessionResponse withAutoloadApplied(boolean autoloadApplied) {
        this.autoloadApplied = autoloadApplied;
        return this;
    }

    public List<Integer> getTransactionNumbers() {
        return transactionNumbers;
    }

    public PreviousTransactionStatus getPreviousTransactionStatus() {
        return previousTransactionStatus;
    }

    public void setPreviousTransactionStatus(PreviousTransactionStatus previousTransactionStatus) {
        this.previousTransactionStatus = previousTransactionStatus;
    }

    public Boolean getAutoloadApplied() {
        return autoloadApplied;
    }

    public void setAutoloadApplied(boolean autoloadApplied) {
        this.autoloadApplied = autoloadApplied;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, after the shared pair.
        return hashCode(transactionNumbers, previousTransactionStatus, autoloadApplied);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast cannot fail because super.equals already required the same class.
        CloseSessionResponse in = (CloseSessionResponse) obj;
        return Objects.deepEquals(in.transactionNumbers, this.transactionNumbers)
                && Objects.equals(in.previousTransactionStatus, this.previousTransactionStatus)
                && Objects.equals(in.autoloadApplied, this.autoloadApplied);
    }
}
