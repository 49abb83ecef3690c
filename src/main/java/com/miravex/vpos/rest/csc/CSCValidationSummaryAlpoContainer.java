/*
 * JSON wrapper that holds validation summary items under the key OpCSCValidationSummary_alpo,
 * omits the key when the array is null, and renders itself as JSON through BaseCsc.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "OpCSCValidationSummary_alpo"
})
public class CSCValidationSummaryAlpoContainer extends BaseCsc {

    @JsonProperty("OpCSCValidationSummary_alpo")
    private CscValidationSummaryAlpoItem [] cscValidationSummaryAlpoItems;

    public CscValidationSummaryAlpoItem[] getCscValidationSummaryAlpoItems() {
        return cscValidationSummaryAlpoItems;
    }

    public void setCscValidationSummaryAlpoItems(CscValidationSummaryAlpoItem[] cscValidationSummaryAlpoItems) {
        this.cscValidationSummaryAlpoItems = cscValidationSummaryAlpoItems;
    }

    @Override
    public boolean equals(Object o) {
    	// Any non-container, including null, is unequal; a container is equal when its item arrays
    	// match element by element, two null arrays included.
    	if ( ( o == null ) || ( ! ( o instanceof CSCValidationSummaryAlpoContainer ) ) ) {
    		return false;
    	}

    	CSCValidationSummaryAlpoContainer obj = (CSCValidationSummaryAlpoContainer) o;
        if (! Arrays.equals( obj.getCscValidationSummaryAlpoItems(), this.getCscValidationSummaryAlpoItems() ) ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the array contents to agree with the element-wise equals.
        return Arrays.hashCode(this.cscValidationSummaryAlpoItems);
    }
}
