/*
 * Response body for an OTT read-for-load step, with a load card summary next to the shared command
 * and result fields. Its copy constructor takes the exchange.ott response of the same name, copies
 * the summary and result code, and converts commands with ApduUtils.convertCommands80To81. Output
 * omits null and empty values.
 */
package com.miravex.vpos.rest.exchangeV1.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.rest.exchange.ott.OttReadForLoadCardSummary;
import com.miravex.vpos.rest.exchangeV1.AbstractResponse;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"resultCode", "trmCommands", "ottReadForLoadCardSummary"})
public class OttReadForLoadResponse extends AbstractResponse {
    private OttReadForLoadCardSummary ottReadForLoadCardSummary;

    // Leaves resultCode null, so a bare instance serializes without it.
    public OttReadForLoadResponse() {
    }

    public OttReadForLoadResponse(com.miravex.vpos.rest.exchange.ott.OttReadForLoadResponse ottReadForLoadResponse) {
        setOttReadForLoadCardSummary(ottReadForLoadResponse.getOttReadForLoadCardSummary());
        setResultCode(ottReadForLoadResponse.getResultCode());
        // An empty converted string is ignored by setTrmCommands, and trmCommands stays null.
        setTrmCommands(ApduUtils.convertCommands80To81(ottReadForLoadResponse.getTrmCommands()));
    }

    public OttReadForLoadCardSummary getOttReadForLoadCardSummary() {
        return ottReadForLoadCardSummary;
    }

    public void setOttReadForLoadCardSummary(OttReadForLoadCardSummary ottReadForLoadCardSummary) {
        this.ottReadForLoadCardSummary = ottReadForLoadCardSummary;
    }

    @Override
    public int hashCode() {
        // The summary is hashed after trmCommands and resultCode, the same fields equals compares.
        return super.hashCode(ottReadForLoadCardSummary);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // An exact class match is required before the cast below.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (super.equals(obj)) {
            OttReadForLoadResponse in = (OttReadForLoadResponse) obj;
            return Objects.equals(ottReadForLoadCardSummary, in.getOttReadForLoadCardSummary());
        }
        return false;
    }

    @Override
    public String toString() {
        return StringUtilities.toJSONString(this);
    }
}
