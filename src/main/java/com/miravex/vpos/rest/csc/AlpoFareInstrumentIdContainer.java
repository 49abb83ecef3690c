/*
 * JSON wrapper holding an array of fare instrument id items under the key fareinstrumentid, with
 * equality on array contents and a JSON toString from BaseCsc.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "fareinstrumentid"
})
public class AlpoFareInstrumentIdContainer extends BaseCsc {

    @JsonProperty("fareinstrumentid")
    private AlpoFareInstrumentIdItem [] alpoFareInstrumentIdItems;

    public AlpoFareInstrumentIdItem [] getAlpoFareInstrumentIdItems() {
        return alpoFareInstrumentIdItems;
    }

    public void setAlpoFareInstrumentIdItems(AlpoFareInstrumentIdItem [] alpoFareInstrumentIdItems) {
        this.alpoFareInstrumentIdItems = alpoFareInstrumentIdItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlpoFareInstrumentIdContainer)) return false;
        AlpoFareInstrumentIdContainer that = (AlpoFareInstrumentIdContainer) o;
        // Arrays.equals compares element by element through the items' equals; two null arrays are
        // equal, a null and a non-null array are not.
        return Arrays.equals(alpoFareInstrumentIdItems, that.alpoFareInstrumentIdItems);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches that element-wise equality, so equal containers hash alike.
        return Arrays.hashCode(alpoFareInstrumentIdItems);
    }
}
