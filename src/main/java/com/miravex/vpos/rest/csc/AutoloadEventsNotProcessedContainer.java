/*
 * JSON wrapper that lists AutoloadEventItem entries under the key autoloadevent and omits the key
 * when the array is null; its shape is identical to AutoloadEventsProcessedContainer.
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
public class AutoloadEventsNotProcessedContainer {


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
        if (!(o instanceof AutoloadEventsNotProcessedContainer)) return false;
        AutoloadEventsNotProcessedContainer that = (AutoloadEventsNotProcessedContainer) o;
        // Equality and hash both work on array contents, so containers with equal items in the
        // same order are equal and hash alike.
        return Arrays.equals(autoloadEventItems, that.autoloadEventItems);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(autoloadEventItems);
    }

}
