/*
 * Holds seven terminal attributes as strings, checks that every one is present, and writes them
 * with Jackson in the fixed order of the property list. Validation and the error text are coupled:
 * isValid rewrites errorMessage on each call, and getErrorMessage calls isValid first, so the
 * message always matches the current fields. Equality and the hash cover the seven attributes and
 * leave errorMessage out.
 */
package com.miravex.vpos.trm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The terminal's attributes, sent beside the transaction's (ExtTransactionAttributes). Null
 * fields are left out of the JSON; errorMessage is never written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "merchantId", "merchantType", "terminalId", "processingCode", "posEntryMode", "authorizationIdResponse", "dateCutoverTime" })
public class ExtTerminalAttributes {

    private static final Logger LOG = LoggerFactory.getLogger(ExtTerminalAttributes.class);

    // Outcome of the last validation: null after a passing check, otherwise the text naming the
    // missing attribute.
    @JsonIgnore
    private String errorMessage;

    private String merchantId;
    private String merchantType;
    private String terminalId;
    private String processingCode;
    private String posEntryMode;
    private String authorizationIdResponse;
    private String dateCutoverTime;

    // Every attribute is required; the message names the first one missing.
    @JsonIgnore
    public boolean isValid() {
        // Cleared first so that a failure from an earlier call does not outlive fields that were
        // fixed since.
        errorMessage = null;
        // Name and value pairs in the JSON property order, so the first gap in that order is the
        // one reported.
        String[][] attributes = { { "merchantId", merchantId }, { "merchantType", merchantType }, { "terminalId", terminalId }, { "processingCode", processingCode }, { "posEntryMode", posEntryMode }, { "authorizationIdResponse", authorizationIdResponse }, { "dateCutoverTime", dateCutoverTime } };
        for (String[] attribute : attributes) {
            // Blank counts as missing: a terminalId of three spaces trims to empty and fails.
            if (attribute[1] == null || attribute[1].trim().isEmpty()) {
                errorMessage = "ExtTerminalAttributes: invalid " + attribute[0];
                LOG.error(errorMessage);
                // Stops at the first gap: with merchantId and terminalId both null, the message is
                // "ExtTerminalAttributes: invalid merchantId".
                break;
            }
        }
        return errorMessage == null;
    }

    // Runs validation again on every call. Returns null when the object is valid.
    public String getErrorMessage() {
        // Called for its side effect of refreshing errorMessage; its boolean result is not needed
        // here.
        isValid();
        return errorMessage;
    }

    @Override
    public String toString() {
        String res = "";
        try {
            // With only merchantId set to M1, the result is {"merchantId":"M1"}, because null
            // fields are dropped and isValid carries @JsonIgnore, so no valid property appears;
            // the result is "" if Jackson fails.
            res = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOG.error("Error converting ExtTerminalAttributes toString: ", e);
        }
        return res;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getProcessingCode() {
        return processingCode;
    }

    public void setProcessingCode(String processingCode) {
        this.processingCode = processingCode;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getAuthorizationIdResponse() {
        return authorizationIdResponse;
    }

    public void setAuthorizationIdResponse(String authorizationIdResponse) {
        this.authorizationIdResponse = authorizationIdResponse;
    }

    public String getDateCutoverTime() {
        return dateCutoverTime;
    }

    public void setDateCutoverTime(String dateCutoverTime) {
        this.dateCutoverTime = dateCutoverTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass can equal this
        // one.
        if (!(o instanceof ExtTerminalAttributes)) return false;
        ExtTerminalAttributes that = (ExtTerminalAttributes) o;
        return Objects.equals(merchantId, that.merchantId) &&
                Objects.equals(merchantType, that.merchantType) &&
                Objects.equals(terminalId, that.terminalId) &&
                Objects.equals(processingCode, that.processingCode) &&
                Objects.equals(posEntryMode, that.posEntryMode) &&
                Objects.equals(authorizationIdResponse, that.authorizationIdResponse) &&
                Objects.equals(dateCutoverTime, that.dateCutoverTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(merchantId, merchantType, terminalId, processingCode, posEntryMode, authorizationIdResponse, dateCutoverTime);
    }
}
