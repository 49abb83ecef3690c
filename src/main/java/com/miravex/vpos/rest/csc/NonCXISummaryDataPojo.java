/*
 * Holds the three summary arrays that NonCXISummaryDataAdapter wraps and unwraps, with null
 * meaning the list is absent. The getters and setters hand over the array references themselves,
 * so a caller that changes an array after setting it also changes this object. Equality and
 * hashing go by array contents, not by identity.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;

/**
 * Null arrays are left out when this object is serialized; empty arrays are still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NonCXISummaryDataPojo {

    /**
     * The contained autoload events processed list.
     */
    private AutoloadEventItem[] autoloadEventsProcessedList;

    /**
     * The contained autoload events not processed list.
     */
    private AutoloadEventItem[] autoloadEventsNotProcessedList;

    /**
     * The contained fare instrument id list.
     */
    private AlpoFareInstrumentIdItem[] fareInstrumentIdList;

    public AutoloadEventItem[] getAutoloadEventsProcessedList() {
        return autoloadEventsProcessedList;
    }

    /**
     * Sets the contained autoload events processed list.
     */
    public void setAutoloadEventsProcessedList(AutoloadEventItem[] autoloadEventsProcessedList) {
        this.autoloadEventsProcessedList = autoloadEventsProcessedList;
    }

    public AutoloadEventItem[] getAutoloadEventsNotProcessedList() {
        return autoloadEventsNotProcessedList;
    }

    /**
     * Sets the contained autoload events not processed list.
     */
    public void setAutoloadEventsNotProcessedList(AutoloadEventItem[] autoloadEventsNotProcessedList) {
        this.autoloadEventsNotProcessedList = autoloadEventsNotProcessedList;
    }

    public AlpoFareInstrumentIdItem[] getFareInstrumentIdList() {
        return fareInstrumentIdList;
    }

    /**
     * Sets the contained fare instrument id list.
     */
    public void setFareInstrumentIdList(AlpoFareInstrumentIdItem[] fareInstrumentIdList) {
        this.fareInstrumentIdList = fareInstrumentIdList;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NonCXISummaryDataPojo)) {
            return false;
        }
        NonCXISummaryDataPojo that = (NonCXISummaryDataPojo) o;
        // Arrays.equals compares element by element; two null arrays are equal, but a null array
        // never equals an empty one.
        return Arrays.equals(autoloadEventsProcessedList, that.autoloadEventsProcessedList) &&
                Arrays.equals(autoloadEventsNotProcessedList, that.autoloadEventsNotProcessedList) &&
                Arrays.equals(fareInstrumentIdList, that.fareInstrumentIdList);
    }

    @Override public int hashCode() {
        // Combines the three array hashes in the order equals checks them. Arrays.hashCode gives 0
        // for null, so a pojo with all three arrays null hashes to 0.
        int result = Arrays.hashCode(autoloadEventsProcessedList);
        result = 31 * result + Arrays.hashCode(autoloadEventsNotProcessedList);
        result = 31 * result + Arrays.hashCode(fareInstrumentIdList);
        return result;
    }
}
