/*
 * Response body for an OTT read-for-issue step, carrying a card summary next to the shared command
 * and result fields. The copy constructor adapts the same-named response from the exchange.ott
 * package, converting its commands with ApduUtils.convertCommands80To81. JSON inclusion is
 * NON_EMPTY, and the declared order puts resultCode before trmCommands.
 */
package com.miravex.vpos.rest.exchangeV1.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.rest.exchange.ott.OttReadForIssueCardSummary;
import com.miravex.vpos.rest.exchangeV1.AbstractResponse;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"resultCode", "trmCommands", "ottReadForIssueCardSummary"})
public class OttReadForIssueResponse extends AbstractResponse {
    private OttReadForIssueCardSummary ottReadForIssueCardSummary;

    // Unlike the session responses, resultCode is left null here and so is omitted from the JSON.
    public OttReadForIssueResponse() {
    }

    public OttReadForIssueResponse(com.miravex.vpos.rest.exchange.ott.OttReadForIssueResponse ottReadForIssueResponse) {
        setOttReadForIssueCardSummary(ottReadForIssueResponse.getOttReadForIssueCardSummary());
        setResultCode(ottReadForIssueResponse.getResultCode());
        // Commands are set last through the filtering setter, so an empty converted string leaves
        // trmCommands null.
        setTrmCommands(ApduUtils.convertCommands80To81(ottReadForIssueResponse.getTrmCommands()));
    }

    public OttReadForIssueCardSummary getOttReadForIssueCardSummary() {
        return ottReadForIssueCardSummary;
    }

    @JsonProperty(value = "ottReadForIssueCardSummary")
    public void setOttReadForIssueCardSummary(OttReadForIssueCardSummary ottReadForIssueCardSummary) {
        this.ottReadForIssueCardSummary = ottReadForIssueCardSummary;
    }

    @Override
    public int hashCode() {
        // Hash covers the shared pair plus the summary, matching equals.
        return super.hashCode(ottReadForIssueCardSummary);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity and exact-class checks run before super.equals, so the cast below cannot fail.
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (super.equals(obj)) {
            OttReadForIssueResponse in = (OttReadForIssueResponse) obj;
            return Objects.equals(ottReadForIssueCardSummary, in.getOttReadForIssueCardSummary());
        }
        return false;
    }

    @Override
    public String toString() {
        return StringUtilities.toJSONString(this);
    }
}
