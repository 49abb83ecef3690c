/*
 * Wraps the array of best fare items under the JSON key "OpCSCValidationSummary_history", which
 * Jackson uses for both reading and writing. Equality and hashing go by the contents of the array,
 * element by element.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = { "OpCSCValidationSummary_history" })
public class CscValidationSummaryBestFareContainer extends BaseCsc {
    @JsonProperty("OpCSCValidationSummary_history")
    private CscValidationSummaryBestFareItem[] cscValidationSummaryBestFareItems;

    public void setCscValidationSummaryBestFareItems(CscValidationSummaryBestFareItem[] cscValidationSummaryBestFareItems)
    {
        this.cscValidationSummaryBestFareItems = cscValidationSummaryBestFareItems;
    }

    public CscValidationSummaryBestFareItem[] getCscValidationSummaryBestFareItems()
    {
        return cscValidationSummaryBestFareItems;
    }

    // Arrays.equals treats two null arrays as equal. Otherwise it compares the lengths and then
    // each pair of items with their own equals, so containers built around different but matching
    // arrays are equal.
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof CscValidationSummaryBestFareContainer)) {
            return false;
        }

        CscValidationSummaryBestFareContainer object = (CscValidationSummaryBestFareContainer)obj;
        if (!Arrays.equals(object.getCscValidationSummaryBestFareItems(), getCscValidationSummaryBestFareItems())) {
            return false;
        }

        return true;
    }

    // The array is itself an Object[], so Objects.hash takes it as its varargs array, which makes
    // the result the Arrays.hashCode of the items; a null array gives 0.
    @Override
    public int hashCode() {
        // content-based, to match the Arrays.equals in equals
        return Objects.hash(cscValidationSummaryBestFareItems);
    }
}
