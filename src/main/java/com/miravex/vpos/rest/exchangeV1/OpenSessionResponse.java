/*
 * Response body for opening a session, adding a session id, a pending-transaction flag and a
 * client message to the shared command and result fields. It is filled either from an
 * OpenSessionResult, with commands passed through ApduUtils.convertCommands80To81, or from
 * explicit values. Equality and hashing cover all five fields. Its toString uses a fresh Jackson
 * ObjectMapper instead of the base helper.
 */
package com.miravex.vpos.rest.exchangeV1;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.rest.exchange.OpenSessionResult;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"trmCommands", "resultCode", "sessionId", "pendingTransaction", "clientMessage"})
public class OpenSessionResponse extends AbstractResponse {

    private static Logger LOGGER = LoggerFactory.getLogger(OpenSessionResponse.class);

    private String sessionId;
    // Primitive, so it defaults to false and is never null, unlike the boxed flags in the other
    // responses.
    private boolean pendingTransaction;
    private String clientMessage;

    // The result stays ERROR until a setter or JSON binding replaces it.
    public OpenSessionResponse() {
        resultCode = ResultCode.ERROR;
    }

    // Assigns trmCommands directly, so an empty string is stored rather than ignored as
    // setTrmCommands would do.
    public OpenSessionResponse(String sessionId, String trmCommands, ResultCode resultCode, boolean pendingTransaction, String clientMessage) {
        this.sessionId = sessionId;
        this.trmCommands = trmCommands;
        this.resultCode = resultCode;
        this.pendingTransaction = pendingTransaction;
        this.clientMessage = clientMessage;
    }

    // Only trmCommands goes through a filtering setter; the other setters copy values as given,
    // including null.
    public OpenSessionResponse(OpenSessionResult openSessionResult) {
        setTrmCommands(ApduUtils.convertCommands80To81(openSessionResult.getTrmCommands()));
        setResultCode(openSessionResult.getResultCode());
        setClientMessage(openSessionResult.getClientMessage());
        setPendingTransaction(openSessionResult.isPendingTransaction());
        setSessionId(openSessionResult.getSessionId());
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public void setClientMessage(String clientMessage) {
        this.clientMessage = clientMessage;
    }

    public boolean isPendingTransaction() {
        return pendingTransaction;
    }

    public void setPendingTransaction(boolean pendingTransaction) {
        this.pendingTransaction = pendingTransaction;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int hashCode() {
        // pendingTransaction is boxed into the varargs array, so true and false hash differently
        // after the shared pair.
        return hashCode(sessionId, pendingTransaction, clientMessage);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        OpenSessionResponse in = (OpenSessionResponse) obj;
        return Objects.equals(in.sessionId, this.sessionId)
                && in.pendingTransaction == this.pendingTransaction
                && Objects.equals(in.clientMessage, this.clientMessage);
    }

    @Override
    public String toString() {
        // A new mapper is built on every call and set to omit nulls.
        ObjectMapper om = new ObjectMapper();
        try {
            om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            return om.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOGGER.error("Error converting OpenSessionResult toString! ", e);
        }
        // Reached only when serialization throws; after the error is logged, callers get an empty
        // string instead of an exception.
        return "";
    }
}
