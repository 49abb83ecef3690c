/*
 * Wraps the array of pass entries under the JSON key OpCSCValidationSummary_pass, leaves it out of
 * the output when it is null, and compares and hashes by the entries' contents.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

/**
 * NON_NULL leaves the key out when no array is set, but an empty array is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"OpCSCValidationSummary_pass"})
public class CscValidationSummaryPassContainer extends BaseCsc {

    @JsonProperty("OpCSCValidationSummary_pass")
    private CscValidationSummaryPassItem[] cscValidationSummaryPassItems;

    public void setCscValidationSummaryPassItems(CscValidationSummaryPassItem[] cscValidationSummaryPassItems) {
        this.cscValidationSummaryPassItems = cscValidationSummaryPassItems;
    }

    public CscValidationSummaryPassItem[] getCscValidationSummaryPassItems() {
        return cscValidationSummaryPassItems;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof CscValidationSummaryPassContainer) {
            CscValidationSummaryPassContainer p = (CscValidationSummaryPassContainer) (o);
            // Compares element by element with each pass item's equals; a null array matches only
            // another null.
            if (!Arrays.equals(p.getCscValidationSummaryPassItems(), this.getCscValidationSummaryPassItems())) {
                return false;
            }

            return true;
        }
        return false;
    }

    public int hashCode() {
        // The cast makes each element a separate hash input; a null array hashes to zero.
        return Objects.hash((Object[]) cscValidationSummaryPassItems);
    }

}
