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
 * Request to change an expiration, with transaction attributes and additional TRM responses.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"expiration","trxAttributes", "trmResponses", "location", "operatorId"})
public class ChangeExpirationReq extends BaseCscRequest {

    /**
     * Contains the trm responses for this specific request.
     * Is <code>null</code> when there are no trm responses left or initialized.
     */
    private TrmResponses trmResponses;

    // Boxed, so an absent expiration stays null and NON_EMPTY leaves it out of the JSON. The field
    // is public, so it can also be set without going through the setter.
    public Long expiration;
    
    // Also public, so direct writes bypass setTrxAttributes.
    public ExtTransactionAttributes trxAttributes;


    // JsonIgnore keeps this overload away from Jackson, which then uses only the byte[] setter for
    // "trmResponses".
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

        // Null or empty input leaves any existing responses untouched.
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
        // Jackson writes this byte[] as Base64, and a null return drops the key.
        return trmResponses == null ? null : trmResponses.getBytes();
    }

	public void setExpiration(Long expiration) {
		this.expiration = expiration;
	}
	public ExtTransactionAttributes getTrxAttributes() {
		return trxAttributes;
	}

	public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
		this.trxAttributes = trxAttributes;
	}
	public Long getExpiration() {
		return expiration;
	}

	@Override
	public int hashCode() {
        // Hashes expiration, trxAttributes and trmResponses in this order. Equal objects agree on
        // all three, so their hashes match.
        return Arrays.hashCode(new Object[]{
                expiration,
                trxAttributes,
                trmResponses
        });
    }

    @Override public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is safe only because super.equals has already returned false for objects of
        // other classes.
        final ChangeExpirationReq test = (ChangeExpirationReq) obj;
        return Objects.equals(test.expiration, this.expiration)
                && Objects.equals(test.trxAttributes, this.trxAttributes)
                && Objects.equals(test.trmResponses, this.trmResponses);
    }
}
