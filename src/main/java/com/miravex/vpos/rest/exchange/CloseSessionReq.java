/*
 * Carries a close-session request as JSON: a reference code, a forced flag and the terminal
 * responses, on top of the shared card request fields. The trmResponses property travels as a byte
 * array. On input Jackson calls the byte[] setter, which parses the bytes as TLV into a
 * TrmResponses object. On output it calls the byte[] getter, which turns that object back into
 * bytes; the object-typed accessors are hidden from JSON and serve Java callers.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.BaseCscRequest;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

@JsonPropertyOrder({ "referenceCode", "forced", "trmResponses", "location", "operatorId" })
@JsonInclude(value = Include.NON_EMPTY)
public class CloseSessionReq extends BaseCscRequest
{

    public String referenceCode;

    public Boolean forced;

    private TrmResponses trmResponses;

    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses)
    {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses)
    {

        // A null or zero-length array is ignored, so any value set earlier stays and an absent
        // field leaves trmResponses null.
        if (trmResponses != null && trmResponses.length > 0)
        {
            this.trmResponses = TrmResponses.fromTLV(TLV.fromByteArray(trmResponses));
        }
    }

    @JsonIgnore
    public TrmResponses getTrmResponses()
    {
        return trmResponses;
    }

    // This property-level NON_NULL overrides the class-wide NON_EMPTY, so the field is dropped
    // only when no TrmResponses is set.
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr()
    {

        return (trmResponses == null) ? null : trmResponses.getBytes();
    }

    public String getReferenceCode()
    {
        return referenceCode;
    }

    public Boolean getForced()
    {
        return forced;
    }

    public void setReferenceCode(String referenceCode)
    {
        this.referenceCode = referenceCode;
    }

    public void setForced(Boolean forced)
    {
        this.forced = forced;
    }

    @Override
    public int hashCode()
    {
        // Does not go through super.hashCode, so only these three fields feed the hash even though
        // equals also consults the base class.
        return Arrays.hashCode(new Object[] { referenceCode, forced, trmResponses });
    }

    @Override
    public boolean equals(Object obj)
    {
        // The cast below assumes super.equals has already returned false for any object that is
        // not a CloseSessionReq.
        boolean equals = super.equals(obj);

        if (!equals)
            return false;
        else
        {
            CloseSessionReq other = (CloseSessionReq) obj;
            return Objects.equals(other.referenceCode, this.referenceCode) && Objects.equals(other.forced, this.forced)
                    && Objects.equals(other.trmResponses, this.trmResponses);
        }
    }

}
