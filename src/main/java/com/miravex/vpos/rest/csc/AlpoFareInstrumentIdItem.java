/*
 * JSON item holding one integer fare instrument id that is read from either a lowercase or a
 * camel-case key and written out as a string under fareInstrumentId.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"fareInstrumentId"})
public class AlpoFareInstrumentIdItem extends BaseCsc {

    // Defaults to 0 when no id is given, and since the getter never returns null the key is always
    // written.
    private int fareInstrumentId;

    public AlpoFareInstrumentIdItem() {
    }

    public AlpoFareInstrumentIdItem(final int fareInstrumentIdValue) {
        this.fareInstrumentId = fareInstrumentIdValue;
    }

    @JsonGetter("fareInstrumentId")
    public String getFareInstrumentId() {
        // Returns the decimal text of the id, e.g. 42 becomes "42", so the JSON value is a string.
        return "" + this.fareInstrumentId;
    }

    @JsonSetter("fareinstrumentid")
    public void setFareInstrumentId(final int fareInstrumentIdValue) {
        this.fareInstrumentId = fareInstrumentIdValue;
    }

    // Second setter lets input use the camel-case key as well as the lowercase one handled by
    // setFareInstrumentId.
    @JsonSetter("fareInstrumentId")
    public void setFareInstrumentId1(final int fareInstrumentIdValue) {
        this.fareInstrumentId = fareInstrumentIdValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlpoFareInstrumentIdItem)) return false;
        AlpoFareInstrumentIdItem that = (AlpoFareInstrumentIdItem) o;
        return    Objects.equals(this.fareInstrumentId, that.fareInstrumentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fareInstrumentId);
    }
}
