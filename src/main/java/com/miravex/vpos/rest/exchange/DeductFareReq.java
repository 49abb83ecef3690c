/*
 * Request to deduct a fare, carrying extended transaction attributes and the terminal responses
 * besides the shared card request fields. Jackson and, through XmlRootElement, JAXB can bind it.
 * The terminal responses are exchanged as a byte array: the byte[] setter parses the TLV bytes
 * into TrmResponses and the byte[] getter re-encodes them. Java callers use the object-typed
 * accessors, which are hidden from JSON.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.BaseCscRequest;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

@JsonInclude(value = Include.NON_EMPTY)
@JsonPropertyOrder({ "trxAttributes", "trmResponses", "location", "operatorId" })
@XmlRootElement
public class DeductFareReq extends BaseCscRequest
{

    private ExtTransactionAttributes trxAttributes;

    private TrmResponses trmResponses;

    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses)
    {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses)
    {

        // Ignoring null or empty arrays means a missing field keeps trmResponses null, or whatever
        // was set before.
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

    // Overrides the class-wide NON_EMPTY, so only a null TrmResponses omits the field.
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("trmResponses")
    public byte[] getTrmResponsesArr()
    {

        return (trmResponses == null) ? null : trmResponses.getBytes();
    }

    public void setTrxAttributes(ExtTransactionAttributes trxAttributes)
    {
        this.trxAttributes = trxAttributes;
    }

    public ExtTransactionAttributes getTrxAttributes()
    {
        return this.trxAttributes;
    }

    @Override
    public int hashCode()
    {
        // Hashes both fields that equals compares below.
        return super.hashCode(trxAttributes, trmResponses);
    }

    @Override
    public boolean equals(Object obj)
    {
        // The cast below is reached only after super.equals succeeds, which it relies on to rule
        // out other classes.
        boolean equals = super.equals(obj);
        if (!equals)
        {
            return false;
        }
        else
        {
            DeductFareReq other = (DeductFareReq) obj;
            return Objects.equals(other.trxAttributes, this.trxAttributes)
                    && Objects.equals(other.trmResponses, this.trmResponses);
        }
    }
}
