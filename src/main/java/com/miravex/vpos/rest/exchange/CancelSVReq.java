package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"amount", "trxAttributes", "trmResponses", "location", "operatorId"})
public class CancelSVReq extends StoredValueReq {

    /**
     * Contains the trm responses for this specific request.
     * Is <code>null</code> when there are no trm responses left or initialized.
     */
    private TrmResponses trmResponses;

    // JsonIgnore leaves the byte[] setter as the single JSON entry point for "trmResponses".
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

        // Null or empty bytes are ignored rather than clearing earlier responses.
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
        // Serialized as a Base64 string. When null, the key is omitted.
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    @Override
    public int hashCode() {
        // trmResponses is appended to the inherited hash inputs.
        return super.hashCode(trmResponses);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast depends on super.equals returning false for objects of other classes.
        final CancelSVReq test = (CancelSVReq) obj;
        return Objects.equals(test.trmResponses, this.trmResponses);
    }
}
