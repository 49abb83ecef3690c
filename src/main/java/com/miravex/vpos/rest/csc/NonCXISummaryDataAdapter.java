/*
 * Converts between NonCXISummaryDataPojo, which holds three bare arrays, and a JSON form in which
 * each array sits inside its own container object under the property names listed below. The pojo
 * constructor wraps each non-null array in a new container, and toNonCXISummaryDataPojo unwraps
 * them again. A null array therefore stays a null field in both directions, and under NON_EMPTY
 * its property is left out of the JSON. The three fields are plain mutable state, filled by
 * Jackson, the constructor or the setters.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * Unknown JSON properties are skipped on read, null containers are not written, and the three
 * properties are written in the listed order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"alpo_fareinstrumentids", "autoloadeventsprocessed", "autoloadeventsnotprocessed"})
public class NonCXISummaryDataAdapter extends BaseCsc {

    @JsonProperty("alpo_fareinstrumentids")
    private AlpoFareInstrumentIdContainer fareInstrumentIdList;

    @JsonProperty("autoloadeventsprocessed")
    private AutoloadEventsProcessedContainer autoloadEventProcessedList;

    @JsonProperty("autoloadeventsnotprocessed")
    private AutoloadEventsNotProcessedContainer autoloadEventNotProcessedList;

    // Used by Jackson before the setters run; all three containers start null.
    public NonCXISummaryDataAdapter() {
        // default empty constructor
    }

    /**
     * Initializes from given pojo with all contained lists.
     *
     * @param pojo the pojo to initialize from
     */
    public NonCXISummaryDataAdapter(NonCXISummaryDataPojo pojo) {

        // The pojo must not be null, since it is dereferenced at once. An empty array still gets a
        // container; only a null array is skipped.
        if (pojo.getAutoloadEventsNotProcessedList() != null) {
            autoloadEventNotProcessedList = new AutoloadEventsNotProcessedContainer();
            autoloadEventNotProcessedList.setAutoloadEventItems(pojo.getAutoloadEventsNotProcessedList());
        }

        if (pojo.getAutoloadEventsProcessedList() != null) {
            autoloadEventProcessedList = new AutoloadEventsProcessedContainer();
            autoloadEventProcessedList.setAutoloadEventItems(pojo.getAutoloadEventsProcessedList());
        }

        if (pojo.getFareInstrumentIdList() != null) {
            fareInstrumentIdList = new AlpoFareInstrumentIdContainer();
            fareInstrumentIdList.setAlpoFareInstrumentIdItems(pojo.getFareInstrumentIdList());
        }
    }

    /**
     * Converts this object to a pojo instance.
     *
     * @return this object as a pojo representation
     */
    public NonCXISummaryDataPojo toNonCXISummaryDataPojo() {
        // Fields of a fresh pojo start null, so any container that is null here leaves the
        // matching array null in the result.
        NonCXISummaryDataPojo pojo = new NonCXISummaryDataPojo();

        if (fareInstrumentIdList != null) {
            pojo.setFareInstrumentIdList(fareInstrumentIdList.getAlpoFareInstrumentIdItems());
        }

        if (autoloadEventProcessedList != null) {
            pojo.setAutoloadEventsProcessedList(autoloadEventProcessedList.getAutoloadEventItems());
        }

        if (autoloadEventNotProcessedList != null) {
            pojo.setAutoloadEventsNotProcessedList(autoloadEventNotProcessedList.getAutoloadEventItems());
        }
        return pojo;
    }

    public AlpoFareInstrumentIdContainer getFareInstrumentIdList() {
        return fareInstrumentIdList;
    }

    public void setFareInstrumentIdList(AlpoFareInstrumentIdContainer fareInstrumentIdList) {
        this.fareInstrumentIdList = fareInstrumentIdList;
    }

    public AutoloadEventsNotProcessedContainer getAutoloadEventNotProcessedList() {
        return autoloadEventNotProcessedList;
    }

    public void setAutoloadEventNotProcessedList(AutoloadEventsNotProcessedContainer autoloadEventNotProcessedList) {
        this.autoloadEventNotProcessedList = autoloadEventNotProcessedList;
    }

    public AutoloadEventsProcessedContainer getAutoloadEventProcessedList() {
        return autoloadEventProcessedList;
    }

    public void setAutoloadEventProcessedList(AutoloadEventsProcessedContainer autoloadEventProcessedList) {
        this.autoloadEventProcessedList = autoloadEventProcessedList;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Because this is an instanceof check, a subclass instance can compare equal to this class
        // when the three containers match.
        if (!(o instanceof NonCXISummaryDataAdapter)) {
            return false;
        }
        NonCXISummaryDataAdapter that = (NonCXISummaryDataAdapter) o;
        // Only the three containers are compared, each through its own equals, and Objects.equals
        // makes the check null-safe.
        return Objects.equals(fareInstrumentIdList, that.fareInstrumentIdList) &&
                Objects.equals(autoloadEventNotProcessedList, that.autoloadEventNotProcessedList) &&
                Objects.equals(autoloadEventProcessedList, that.autoloadEventProcessedList);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields that equals compares, so equal objects give equal hashes.
        return Objects.hash(fareInstrumentIdList, autoloadEventNotProcessedList, autoloadEventProcessedList);
    }
}
