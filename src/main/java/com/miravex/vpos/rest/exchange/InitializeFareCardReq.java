/*
 * Request for initializing a fare card: rider class, transaction attributes and terminal responses
 * on top of the base CSC request fields. The terminal responses travel in JSON as a byte array,
 * which Jackson writes as base64 text, and are held as a TrmResponses object decoded from TLV.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.BaseCscRequest;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "riderClass", "trxAttributes", "trmResponses", "location", "operatorId" })
public class InitializeFareCardReq extends BaseCscRequest {
    private Integer riderClass;

    private ExtTransactionAttributes trxAttributes;

    private TrmResponses trmResponses;

    public void setRiderClass(Integer riderClass) {
        this.riderClass = riderClass;
    }

    public Integer getRiderClass() {
        return riderClass;
    }

    // Hidden from Jackson so that the byte[] overload is the only setter bound to the trmResponses
    // property.
    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses) {
        this.trmResponses = trmResponses;
    }

    // Decodes the raw bytes as TLV; null or empty input leaves the current value untouched.
    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            trmResponses = TrmResponses.fromTLV(TLV.fromByteArray(bytes));
        }
    }

    @JsonIgnore
    public TrmResponses getTrmResponses() {
        return trmResponses;
    }

    // NON_NULL here replaces the class-wide NON_EMPTY rule, so the property is left out only when
    // no responses are set.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr() {
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    public ExtTransactionAttributes getTrxAttributes() {
        return trxAttributes;
    }

    public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
        this.trxAttributes = trxAttributes;
    }

    @Override
    public int hashCode() {
        return super.hashCode(riderClass, trxAttributes, trmResponses);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        InitializeFareCardReq other = (InitializeFareCardReq) obj;
        return Objects.equals(other.riderClass, riderClass) && Objects.equals(other.trxAttributes, trxAttributes)
                && Objects.equals(other.trmResponses, trmResponses);
    }
}
