package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * Request to add a fare product, with additional TRM responses.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"fareProductId", "trxAttributes", "trmResponses", "location", "operatorId"})
public class AddFareProductReq extends PassReq {

    /**
     * Contains the trm responses for this specific request.
     * Is <code>null</code> when there are no trm responses left or initialized.
     */
    private TrmResponses trmResponses;

    // JsonIgnore leaves the byte[] overload as the only setter Jackson uses for "trmResponses", so
    // the two same-named setters do not clash.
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

        // Null or empty input keeps any responses already set instead of clearing them.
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
        // Jackson writes the returned byte[] as a Base64 string. A null return is omitted because
        // of NON_NULL.
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    @Override public int hashCode() {
        // trmResponses is passed as an extra value to the inherited varargs hash, so it is mixed
        // in after the base fields.
        return super.hashCode(trmResponses);
    }

    @Override public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // This cast depends on super.equals returning false for any object of another class.
        final AddFareProductReq test = (AddFareProductReq) obj;
        return Objects.equals(test.trmResponses, this.trmResponses);
    }
}
