/*
 * Models a card issue request: deposit code, rider class, expiration, card serial number,
 * transaction and terminal attributes, and a writeKeys flag that JSON ignores. isValid checks
 * depositCode, riderClass and expiration in that order, stores the first failure's message and
 * otherwise defers to the base range checks. equals compares the four issue-specific values on top
 * of the base fields, while hashCode() hashes only the base fields.
 */
package com.miravex.vpos.rest.exchange.shared;

import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties not named in the order list, such as cardSerialNumber and trmAttributes, follow the
 * listed ones; with NON_EMPTY, null values are left out.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
        "depositCode",
        "riderClass",
        "expiration",
        "trxAttributes",
        "location",
        "operatorId"
})
public class IssueReq extends BaseCscRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(IssueReq.class);
    private Long cardSerialNumber;
    private Integer depositCode;
    private Integer riderClass;
    private Long expiration;
    private ExtTransactionAttributes trxAttributes;
    private ExtTerminalAttributes trmAttributes;
    // writeKeys never appears in JSON but still takes part in equals and in the varargs hashCode.
    @JsonIgnore
    private Boolean writeKeys;

    public IssueReq() {
    }

    public void setDepositCode(Integer depositCode) {
        this.depositCode = depositCode;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public Long getExpiration() {
        return this.expiration;
    }

    public Integer getRiderClass() {
        return this.riderClass;
    }

    public void setWriteKeys(Boolean writeKeys) {
        this.writeKeys = writeKeys;
    }

    public Boolean getWriteKeys() {
        return this.writeKeys;
    }

    public Integer getDepositCode() {
        return this.depositCode;
    }

    public void setRiderClass(Integer riderClass) {
        this.riderClass = riderClass;
    }

    public Long getCardSerialNumber() {
        return cardSerialNumber;
    }

    public void setCardSerialNumber(Long cardSerialNumber) {
        this.cardSerialNumber = cardSerialNumber;
    }

    public ExtTransactionAttributes getTrxAttributes() {
        return this.trxAttributes;
    }

    public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
        this.trxAttributes = trxAttributes;
    }

    public ExtTerminalAttributes getTrmAttributes() {
        return trmAttributes;
    }

    public void setTrmAttributes(ExtTerminalAttributes trmAttributes) {
        this.trmAttributes = trmAttributes;
    }

    // Passes the list itself as a single argument to the base method, so the base hashes location,
    // operatorId, sessionId and then the list's own hash over depositCode, riderClass, expiration,
    // writeKeys and any extras.
    @Override
    public int hashCode(Object... attributes) {
        List<Object> allAttributes = new ArrayList<>();
        allAttributes.add(depositCode);
        allAttributes.add(riderClass);
        allAttributes.add(expiration);
        allAttributes.add(writeKeys);

        allAttributes.addAll(Arrays.asList(attributes));
        return super.hashCode(allAttributes);
    }

    @Override
    public int hashCode() {
        // Calls the base varargs method directly, bypassing the override above, so only location,
        // operatorId and sessionId are hashed; equal requests share those, so this still agrees
        // with equals.
        return super.hashCode(new Object[]{});
    }

    @Override
    public boolean equals(Object o) {
        // The base equals has already matched runtime classes, so the cast cannot fail;
        // cardSerialNumber, trxAttributes and trmAttributes are not compared.
        if (!super.equals(o))
            return false;

        IssueReq req = (IssueReq) o;
        return Objects.equals(req.depositCode, this.depositCode) &&
                Objects.equals(req.riderClass, this.riderClass) &&
                Objects.equals(req.expiration, this.expiration) &&
                Objects.equals(req.writeKeys, this.writeKeys);
    }

    @Override
    @JsonIgnore
    public String getErrorMessage() {
        isValid();
        return errorMessage;
    }

    @JsonIgnore
    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    @JsonIgnore
    public boolean isValid() {
        // The first failing check wins: with depositCode set and riderClass 0, the message is
        // "invalid riderClass" and expiration is not examined.
        if (!hasValidDepositCode()) {
            errorMessage = "invalid depositCode";
            return false;
        }
        if (!hasValidRiderClass()) {
            errorMessage = "invalid riderClass";
            return false;
        }
        if (!hasValidExpiration()) {
            errorMessage = "invalid expiration";
            return false;
        }
        return super.isValid();
    }

    private boolean hasValidDepositCode() {
        // Any non-null code is accepted, including zero or negative values.
        return depositCode != null;
    }

    private boolean hasValidRiderClass() {
        return riderClass != null && riderClass > 0;
    }

    private boolean hasValidExpiration() {
        // Expiration needs only to be positive; no upper bound is applied.
        return expiration != null && expiration > 0;
    }
}
