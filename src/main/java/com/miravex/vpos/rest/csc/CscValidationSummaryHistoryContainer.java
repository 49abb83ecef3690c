/*
 * Wraps the array of validation history entries under the JSON key OpCSCValidationSummary_history,
 * and compares and hashes it by the entries' own equals and hashCode.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

@JsonPropertyOrder({"OpCSCValidationSummary_history"})
public class CscValidationSummaryHistoryContainer extends BaseCsc {

    @JsonProperty("OpCSCValidationSummary_history")
    private CscValidationSummaryHistoryItem[] cscValidationSummaryHistoryItems;


    public CscValidationSummaryHistoryItem[] getCscValidationSummaryHistoryItems() {
        return cscValidationSummaryHistoryItems;
    }

    public void setCscValidationSummaryHistoryItems(CscValidationSummaryHistoryItem[] cscValidationSummaryHistoryItems) {
        this.cscValidationSummaryHistoryItems = cscValidationSummaryHistoryItems;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof CscValidationSummaryHistoryContainer) {
            CscValidationSummaryHistoryContainer p = (CscValidationSummaryHistoryContainer) (o);
            // Arrays.equals matches element by element; two null arrays count as equal, but a null
            // array and an empty one do not.
            if (!Arrays.equals(p.getCscValidationSummaryHistoryItems(), this.getCscValidationSummaryHistoryItems())) {
                return false;
            }

            return true;
        }
        return false;
    }

    public int hashCode() {
        // The cast spreads the elements into the varargs so the hash follows the contents; a null
        // array hashes to zero.
        return Objects.hash((Object[]) cscValidationSummaryHistoryItems);
    }
}
