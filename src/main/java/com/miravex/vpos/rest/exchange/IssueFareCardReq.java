/*
 * Issue request that adds terminal responses to the IssueReq fields and requires them for
 * validity; in JSON they are bound as TLV bytes and held as a TrmResponses object.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.IssueReq;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "depositCode", "riderClass", "expiration", "writeKeys", "trxAttributes", "trmResponses",
        "location", "operatorId" })
public class IssueFareCardReq extends IssueReq {
    private TrmResponses trmResponses;

    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses) {
        this.trmResponses = trmResponses;
    }

    // Jackson binds the trmResponses property through this overload; null or empty bytes keep the
    // current value.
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

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr() {
        return trmResponses == null ? null : trmResponses.getBytes();
    }

    @Override
    public int hashCode() {
        return super.hashCode(trmResponses);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        return Objects.equals(((IssueFareCardReq) obj).trmResponses, trmResponses);
    }

    // Checks the responses before the base rules, so a missing value returns false with its own
    // errorMessage and the base checks do not run.
    @Override
    @JsonIgnore
    public boolean isValid() {
        if (trmResponses == null) {
            errorMessage = "trmResponses is missing!";
            return false;
        }
        return super.isValid();
    }
}
