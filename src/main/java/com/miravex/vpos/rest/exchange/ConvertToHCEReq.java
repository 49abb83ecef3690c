/*
 * Request body for the ConvertToHCE call. Its only field of its own is the terminal responses,
 * which travel as a byte array. Jackson fills that field through the byte[] setter, which parses
 * TLV into TrmResponses, and writes it through the byte[] getter, which re-encodes it. The
 * object-typed accessors are kept out of JSON for Java callers.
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

import java.util.Objects;

@JsonPropertyOrder(value = { "trmResponses" })
@JsonInclude(value = Include.NON_EMPTY)
public class ConvertToHCEReq extends BaseCscRequest
{

    private TrmResponses trmResponses;

    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses)
    {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses)
    {

        // Null or empty input is ignored and leaves any earlier value in place.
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

    // Property-level NON_NULL replaces the class-wide NON_EMPTY, so only a missing TrmResponses
    // drops the field.
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr()
    {

        return (trmResponses == null) ? null : trmResponses.getBytes();
    }

    @Override
    public int hashCode()
    {
        return super.hashCode(trmResponses);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality needs super.equals to pass and equal trmResponses. The cast assumes
        // super.equals already excluded other types.
        boolean equals = super.equals(obj);
        if (!equals)
            return false;
        else
        {
            ConvertToHCEReq other = (ConvertToHCEReq) obj;
            return Objects.equals(other.trmResponses, this.trmResponses);
        }
    }

}
