package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.BaseCscRequest;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

/**
 * This class offers a data structure for all trx attributes and trm response information.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"trxAttributes", "trmResponses", "location", "operatorId"})
public class AutoloadReq extends BaseCscRequest {

    // Set either directly or from TLV bytes through the JSON setter. It is null when neither has
    // supplied a non-empty value.
    private TrmResponses trmResponses;

    private ExtTransactionAttributes trxAttributes;

    // JsonIgnore keeps Jackson on the byte[] overload for "trmResponses".
    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses) {
        this.trmResponses = trmResponses;
    }

    /**
     * Initializes the TRM responses from the given TLV encoded byte array; null or empty input is ignored.
     *
     * @param trmResponses the byte array to initialize from
     */
    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses) {

        // Null or empty input is ignored and any existing value stays.
        if (trmResponses != null && trmResponses.length > 0) {
            this.trmResponses = TrmResponses.fromTLV(TLV.fromByteArray(trmResponses));
        }
    }

    @JsonIgnore
    public TrmResponses getTrmResponses() {
        return trmResponses;
    }

    /**
     * Gets the TRM responses as byte array.
     * Will be called for JSON serialization.
     *
     * @return the TRM responses as byte array, or null if there are none
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr() {
        // Written as Base64 by Jackson, and omitted when null.
        return trmResponses == null ? null : trmResponses.getBytes();
    }


    public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
        this.trxAttributes = trxAttributes;
    }

    public ExtTransactionAttributes getTrxAttributes() {
        return trxAttributes;
    }

    @Override
    public int hashCode() {
        // Hashes only trxAttributes and trmResponses, in that order. Objects that are equal agree
        // on both fields, so their hashes still match.
        return Arrays.hashCode(new Object[]{
                trxAttributes,
                trmResponses
        });
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast relies on super.equals returning false for any other class.
        final AutoloadReq test = (AutoloadReq) obj;
        return Objects.equals(test.trxAttributes, this.trxAttributes)
                && Objects.equals(test.trmResponses, this.trmResponses);
    }
}
