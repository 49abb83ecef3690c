/*
 * Request to deduct an exception fare. It holds an explicit amount, extended transaction
 * attributes and the terminal responses, plus the shared card request fields, and the property
 * order puts location and operatorId last. XmlRootElement makes it bindable by JAXB as well as
 * Jackson. The terminal responses travel as bytes: the byte[] setter parses them as TLV into
 * TrmResponses and the byte[] getter re-encodes them, while the object-typed accessors stay out of
 * JSON.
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
@JsonPropertyOrder({ "amount", "trxAttributes", "trmResponses", "location", "operatorId" })
@XmlRootElement
public class DeductExceptionFareReq extends BaseCscRequest
{

    private ExtTransactionAttributes trxAttributes;

    // Boxed, so a missing amount stays null and is omitted from the JSON instead of being written
    // as zero.
    private Integer amount;

    private TrmResponses trmResponses;

    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses)
    {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses)
    {

        // A null or zero-length array leaves the current value unchanged instead of clearing it.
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

    // NON_NULL here overrides the class-level NON_EMPTY, so the field is omitted only when no
    // TrmResponses is held.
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

    public Integer getAmount()
    {
        return amount;
    }

    public void setAmount(Integer amount)
    {
        this.amount = amount;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares.
        return super.hashCode(trxAttributes, amount, trmResponses);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only an object that passes super.equals reaches the cast below, so super.equals must
        // reject any other class.
        boolean equals = super.equals(obj);
        if (!equals)
        {
            return false;
        }
        else
        {

            DeductExceptionFareReq other = (DeductExceptionFareReq) obj;
            return Objects.equals(other.trxAttributes, this.trxAttributes) && Objects.equals(other.amount, this.amount)
                    && Objects.equals(other.trmResponses, this.trmResponses);
        }
    }
}
