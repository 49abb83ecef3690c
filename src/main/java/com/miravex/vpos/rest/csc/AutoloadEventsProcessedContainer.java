/*
 * JSON wrapper listing AutoloadEventItem entries under the key autoloadevent, omitted when the
 * array is null; it does not extend BaseCsc, so toString is the Object default.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "autoloadevent"
})
public class AutoloadEventsProcessedContainer {


    @JsonProperty("autoloadevent")
    private AutoloadEventItem[] autoloadEventItems;

    public AutoloadEventItem[] getAutoloadEventItems() {
        return autoloadEventItems;
    }

    public void setAutoloadEventItems(AutoloadEventItem[] autoloadEventItems) {
        this.autoloadEventItems = autoloadEventItems;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AutoloadEventsProcessedContainer)) return false;
        AutoloadEventsProcessedContainer that = (AutoloadEventsProcessedContainer) o;
        // Element-wise Arrays.equals: the same items in the same order match, and two null arrays
        // count as equal.
        return Arrays.equals(autoloadEventItems, that.autoloadEventItems);
    }

    @Override
    public int hashCode() {
        // Hash of the array contents, consistent with equals.
        return Arrays.hashCode(autoloadEventItems);
    }
}
