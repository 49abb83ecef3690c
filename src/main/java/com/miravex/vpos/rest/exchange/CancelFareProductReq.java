package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"fareProductId", "trxAttributes", "trmResponses", "location", "operatorId"})
public class CancelFareProductReq extends PassReq {

    /**
     * Contains the trm responses for this specific request.
     * Is <code>null</code> when there are no trm responses left or initialized.
     */
    private TrmResponses trmResponses;

    // Ignored by Jackson so that only the byte[] setter handles the "trmResponses" key.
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

        // Null or zero-length input leaves the current responses in place.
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
        // Jackson emits this byte[] as Base64. A null return is skipped under NON_NULL.
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    @Override
    public int hashCode() {
        // Feeds trmResponses into the inherited varargs hash after the base values.
        return super.hashCode(trmResponses);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast assumes super.equals has already returned false for any different class.
        final CancelFareProductReq test = (CancelFareProductReq) obj;
        return Objects.equals(test.trmResponses, this.trmResponses);
    }
}
