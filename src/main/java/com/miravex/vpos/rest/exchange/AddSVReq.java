package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * Request to add stored value, with additional TRM responses.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"amount", "trxAttributes", "trmResponses", "location", "operatorId"})
public class AddSVReq extends StoredValueReq {

    /**
     * Contains the trm responses for this specific request.
     * Is <code>null</code> when there are no trm responses left or initialized.
     */
    private TrmResponses trmResponses;

    // Hidden from Jackson so that only the byte[] setter below binds the "trmResponses" key.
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

        // Empty or null bytes leave the current responses unchanged.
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
        // Serialized by Jackson as Base64. Returning null lets NON_NULL drop the key.
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    @Override public int hashCode() {
        // Adds trmResponses to the inherited hash inputs through the varargs overload.
        return super.hashCode(trmResponses);
    }

    @Override public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is safe only because super.equals has already rejected objects of other
        // classes.
        final AddSVReq test = (AddSVReq) obj;
        return Objects.equals(test.trmResponses, this.trmResponses);
    }
}
