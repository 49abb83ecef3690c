/*
 * Converts between CscValidationSummaryPojo and a JSON shape in which each of the four item arrays
 * (best fare, history, pass, alpo) sits inside its own container object. The constructor copies
 * the scalar fields through the inherited copy and wraps each non-null pojo array in a new
 * container. toFareCardSummaryPojo reverses this by unwrapping each non-null container. Equality
 * and hashing add the four containers to the base class's comparison of the scalar fields.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.ArrayUtils;

/**
 * NON_EMPTY leaves null containers and empty strings out of the output, and ignoreUnknown lets
 * Jackson skip unexpected JSON keys rather than fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"bestFareList", "cscRegistered", "dateOfBirth", "depositCode", "expirationDatetime", "historyList", "hotListState", "lastPaymentType", "maxAddValue", "maxCancelValue", "passList", "remainingPostalPurse", "revOrTest", "riderClassification", "svAutoloadSetting", "svFareInstrumentId", "svRecurringAmount", "svRecurringDatetime", "svRemaining", "svThresholdAmount", "totalPasses", "transactionDatetime", "typeTransaction", "alpoList", "currentAutoloadID", "currentAutoloadMap"})
public class CscValidationSummaryAdapter extends CscValidationSummaryBase {

    private CscValidationSummaryBestFareContainer bestFareList;
    private CscValidationSummaryHistoryContainer historyList;
    private CscValidationSummaryPassContainer passList;
    // The JSON key for this container is the lowercase "alpolist", while the other three
    // containers use their field names as keys.
    @JsonProperty("alpolist")
    private CSCValidationSummaryAlpoContainer alpoList;

    // Jackson needs a no-argument constructor to build instances from JSON; all four containers
    // start out null and are filled through the setters.
    public CscValidationSummaryAdapter()
    {
    }

    // A null pojo throws NullPointerException inside copy. The scalar fields are copied by
    // reference, and each array reference goes into its container as it is, so the adapter and the
    // pojo share the same arrays. A null array leaves its container null instead of wrapping null.
    public CscValidationSummaryAdapter(CscValidationSummaryPojo fareCardSummaryPojo) {
        this.copy(fareCardSummaryPojo);
        if (fareCardSummaryPojo.getBestFareList() != null) {
            bestFareList = new CscValidationSummaryBestFareContainer();
            bestFareList.setCscValidationSummaryBestFareItems(fareCardSummaryPojo.getBestFareList());
        }
        if (fareCardSummaryPojo.getHistoryList() != null) {
            historyList = new CscValidationSummaryHistoryContainer();
            historyList.setCscValidationSummaryHistoryItems(fareCardSummaryPojo.getHistoryList());
        }
        if (fareCardSummaryPojo.getPassList() != null) {
            passList = new CscValidationSummaryPassContainer();
            passList.setCscValidationSummaryPassItems(fareCardSummaryPojo.getPassList());
        }
        if (fareCardSummaryPojo.getAlpoList() != null) {
            alpoList = new CSCValidationSummaryAlpoContainer();
            alpoList.setCscValidationSummaryAlpoItems(fareCardSummaryPojo.getAlpoList());
        }
    }

    // Builds a new pojo from this adapter: copy brings over the inherited scalar fields, then each
    // non-null container is unwrapped. A null container leaves that pojo list as a newly built
    // pojo has it.
    public CscValidationSummaryPojo toFareCardSummaryPojo()
    {
        CscValidationSummaryPojo object = new CscValidationSummaryPojo();
        object.copy(this);
        if (bestFareList != null) {
            object.setBestFareList(bestFareList.getCscValidationSummaryBestFareItems());
        }

        if (historyList != null) {
            object.setHistoryList(historyList.getCscValidationSummaryHistoryItems());
        }

        if (passList != null) {
            object.setPassList(passList.getCscValidationSummaryPassItems());
        }

        if (alpoList != null) {
            object.setAlpoList(alpoList.getCscValidationSummaryAlpoItems());
        }
        return object;
    }

    public CscValidationSummaryPassContainer getPassList() {
        return passList;
    }

    public CscValidationSummaryHistoryContainer getHistoryList() {
        return historyList;
    }

    public void setPassList(CscValidationSummaryPassContainer passList) {
        this.passList = passList;
    }

    public void setHistoryList(CscValidationSummaryHistoryContainer historyList) {
        this.historyList = historyList;
    }

    public void setCscValidationSummaryBestFareList(CscValidationSummaryBestFareContainer bestFareList)
    {
        this.bestFareList = bestFareList;
    }

    public CscValidationSummaryBestFareContainer getBestFareList()
    {
        return bestFareList;
    }

    public CSCValidationSummaryAlpoContainer getAlpoList() {
        return alpoList;
    }

    public void setAlpoList(CSCValidationSummaryAlpoContainer alpoList) {
        this.alpoList = alpoList;
    }

    // The base comparison of the scalar fields runs first, so any object that is not a summary
    // fails there. A pojo whose scalar fields match passes super.equals but fails the instanceof
    // check below. Each container is then compared with ArrayUtils.isEquals. For arguments that
    // are not arrays, as here, it falls back on the containers' own equals, and two nulls count as
    // equal.
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof CscValidationSummaryAdapter)) {
            return false;
        }

        CscValidationSummaryAdapter object = (CscValidationSummaryAdapter)obj;

        if (!ArrayUtils.isEquals(object.getBestFareList(), getBestFareList())) {
            return false;
        }

        if (!ArrayUtils.isEquals(object.getHistoryList(), getHistoryList())) {
            return false;
        }

        if (!ArrayUtils.isEquals(object.getPassList(), getPassList())) {
            return false;
        }

        if (!ArrayUtils.isEquals(object.getAlpoList(), getAlpoList())) {
            return false;
        }
        return true;
    }

    // Passes the four containers to the base varargs hashCode, which appends them after the 22
    // scalar values, so the hash covers the same state that equals compares.
    @Override
    public int hashCode() {
        return super.hashCode(bestFareList, historyList, passList, alpoList);
    }

}
