/*
 * Result of a read-for-load operation: the inherited result fields plus one load card summary. It
 * is written as JSON with empty values left out and keys ordered resultCode, trmCommands, then the
 * summary.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.rest.exchange.AbstractResult;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"resultCode", "trmCommands", "ottReadForLoadCardSummary"})

public class OttReadForLoadResponse extends AbstractResult {
 
 private OttReadForLoadCardSummary ottReadForLoadCardSummary;

 public void setOttReadForLoadCardSummary(OttReadForLoadCardSummary ottReadForLoadCardSummary) {
	        this.ottReadForLoadCardSummary = ottReadForLoadCardSummary;
	    }

 public OttReadForLoadCardSummary getOttReadForLoadCardSummary() { return ottReadForLoadCardSummary; }
	    

    // Left empty, so no listener callback fires for this result type.
    @Override
    public void notifyListener(TerminalProxyListener listener) {

    }
    @Override
    public int hashCode() {
        // Combines the summary with the inherited hash so that equal responses produce equal
        // hashes.
        return super.hashCode(ottReadForLoadCardSummary);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // Uses an exact getClass comparison rather than instanceof, so only two instances of this
        // very class can be equal.
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        final OttReadForLoadResponse that = (OttReadForLoadResponse) other;
        // Relies on the summary's field-by-field equals; Objects.equals handles a null summary on
        // either side.
        return Objects.equals(ottReadForLoadCardSummary, that.getOttReadForLoadCardSummary());
    }

    @Override
    public String toString() {
        return StringUtilities.toJSONString(this);
    }
}
