/*
 * Result of a read-for-issue operation: the inherited result fields plus one card summary. It
 * serializes to JSON with empty values omitted and the summary key written after resultCode and
 * trmCommands.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.rest.exchange.AbstractResult;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"resultCode", "trmCommands", "ottReadForIssueCardSummary"})

public class OttReadForIssueResponse extends AbstractResult {
 
 private OttReadForIssueCardSummary ottReadForIssueCardSummary;
 
 public void setOttReadForIssueCardSummary(OttReadForIssueCardSummary ottReadForIssueCardSummary) {
	        this.ottReadForIssueCardSummary = ottReadForIssueCardSummary;
	    }

 public OttReadForIssueCardSummary getOttReadForIssueCardSummary() { return ottReadForIssueCardSummary; }
	    

    // The body is empty, so this result passes nothing to the terminal proxy listener.
    @Override
    public void notifyListener(TerminalProxyListener listener) {

    }
    @Override
    public int hashCode() {
        // Folds the summary into the inherited hash so that equal responses hash alike.
        return super.hashCode(ottReadForIssueCardSummary);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // Requires an exact class match, which is stricter than the summary's instanceof check, so
        // a subclass response never equals this one.
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        final OttReadForIssueResponse that = (OttReadForIssueResponse) other;
        // Delegates to the summary's value-based equals, and Objects.equals keeps this null-safe
        // when either summary is unset.
        return Objects.equals(ottReadForIssueCardSummary, that.getOttReadForIssueCardSummary());
    }

    @Override
    public String toString() {
        return StringUtilities.toJSONString(this);
    }
}
