/*
 * Adds four entry arrays (best fares, passes, history and alpo entries) to an inherited validation
 * summary and derives a card state from them. processCardState checks the history first, then the
 * inherited rider classification and expiration strings, and returns the first state that matches.
 * getLastHistory picks the newest history entry by timestamp even when the array is out of order.
 * Unknown JSON properties are ignored on read, and null or empty values are left out on write.
 */
package com.miravex.vpos.rest.csc;

import com.miravex.devicecommons.nis.enums.MediaType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.Instant;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"bestFareList", "cscRegistered", "dateOfBirth", "depositCode",
        "expirationDatetime", "historyList", "hotListState", "lastPaymentType", "maxAddValue", "maxCancelValue", "passList", "remainingPostalPurse",
        "revOrTest", "riderClassification", "svAutoloadSetting", "svFareInstrumentId", "svRecurringAmount", "svRecurringDatetime", "svRemaining",
        "svThresholdAmount", "totalPasses", "transactionDatetime", "typeTransaction", "alpoList", "currentAutoloadId", "currentAutoloadMap"})
public class CscValidationSummaryPojo extends CscValidationSummaryBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(CscValidationSummaryPojo.class);
    // An expiration equal to this exact string marks a card as initialized rather than issued; the
    // match is by string, so the same instant written another way does not match.
    private final String epochZeroDateTime = "1969-12-31T23:59:59Z";

    private CscValidationSummaryBestFareItem[] bestFareList;
    private CscValidationSummaryPassItem[] passList;
    private CscValidationSummaryHistoryItem[] historyList;
    private CscValidationSummaryAlpoItem[] alpoList;

    /**
     * Determines the card state from this validation summary.
     *
     * @param assetType
     *            MediaType of card.
     * @return CardState of card.
     */
    @JsonIgnore
    public CardState processCardState(MediaType assetType) {
        // In-use is checked first, so a card with qualifying history reports IN_USE even when it
        // also looks issued. isIssued and isInitialized require opposite rider-class signs, so at
        // most one of them holds; when neither holds, for example because the expiration fails to
        // parse, the result is UNKNOWN.
        if (isInUse(assetType)) {
            return CardState.IN_USE;
        }
        else if (isIssued()) {
            return CardState.NEW_CARD;
        }
        else if (isInitialized()) {
            return CardState.INITIALIZED;
        }

        return CardState.UNKNOWN;
    }

    @JsonIgnore
    public boolean isInitialized() {
        // NumberUtils.toInt returns 0 for text it cannot read as an int, such as "2.5", which
        // isNumber still accepts, so such text counts as zero here. Example: rider class "0" with
        // the sentinel expiration gives true.
        return this.hasValidExpirationString()
                && this.hasValidRiderClassString()
                && NumberUtils.toInt(getRiderClassification()) <= 0
                && epochZeroDateTime.equals(getExpirationDatetime());
    }

    @JsonIgnore
    public boolean isIssued() {
        // Example: rider class "3" with any parseable expiration other than the sentinel gives
        // true, while "3" with the sentinel is false both here and in isInitialized.
        return this.hasValidExpirationString()
                && this.hasValidRiderClassString()
                && NumberUtils.toInt(getRiderClassification()) > 0
                && !epochZeroDateTime.equals(getExpirationDatetime());
    }

    @JsonIgnore
    public boolean isInUse(MediaType assetType) {
        // Example: history types LOAD_PASS then OTHER give false on a paper card, because both are
        // skipped, but true on any other media at the first entry; an entry with no type counts as
        // use in both cases.
        if (historyList == null) {
            return false;
        }

        for (CscValidationSummaryHistoryItem item : historyList) {
            CE_CSC_VAL_HISTORY_TYPE transactionType = item.getCscValHistoryType();

            /*
             * On paper cards a pass load does not count as use; entries of type OTHER never do.
             */
            if (MediaType.PaperCSC.equals(assetType)) {
                if (CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_LOAD_PASS == transactionType) {
                    continue;
                }
                else if (CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER == transactionType) {
                    continue;
                }
                else {
                    return true;
                }
            }

            // Only non-paper media reach this check, because the paper branch above always
            // continues or returns.
            if (CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER == transactionType) {
                continue;
            }
            return true;
        }

        return false;
    }

    @JsonIgnore
    public boolean hasValidRiderClassString() {
        return (getRiderClassification() != null) && NumberUtils.isNumber(getRiderClassification());
    }

    @JsonIgnore
    public boolean hasValidExpirationString() {
        if (getExpirationDatetime() == null) {
            return false;
        }

        try {
            // The parse only tests the format and its result is discarded; any exception counts as
            // invalid and is logged with the raw text.
            Instant.parse(getExpirationDatetime());
            return true;
        }
        catch (Exception e) {
            LOGGER.error("cannot parse expiration datetime. ({})", getExpirationDatetime());
            return false;
        }
    }

    @JsonIgnore
    public CscValidationSummaryHistoryItem getLastHistory() {
        if (this.historyList == null) {
            return null;
        }
        if (this.historyList.length == 0) {
            return null;
        }
        else {
            // Starts with the last element as the newest and replaces it with any entry that is
            // strictly later, so ties keep the current pick. Example with times t10, t12, t11: it
            // starts at t11, finds t12 later, warns once and returns t12. If the last entry has no
            // timestamp, isAfter stays false and that entry is returned.
            CscValidationSummaryHistoryItem retHistory = this.historyList[this.historyList.length - 1];
            Instant maxInstant = retHistory.getTransactionInstant();

            for (CscValidationSummaryHistoryItem h : this.historyList) {
                if (h.isAfter(maxInstant)) {
                    LOGGER.warn("history list is out of order!");
                    retHistory = h;
                    maxInstant = retHistory.getTransactionInstant();
                }
            }

            return retHistory;
        }
    }

    public CscValidationSummaryPassItem[] getPassList() {
        return passList;
    }

    public CscValidationSummaryHistoryItem[] getHistoryList() {
        return historyList;
    }

    public void setPassList(CscValidationSummaryPassItem[] items) {
        this.passList = items;
    }

    public void setHistoryList(CscValidationSummaryHistoryItem[] items) {
        this.historyList = items;
    }

    public void setBestFareList(CscValidationSummaryBestFareItem[] items) {
        this.bestFareList = items;
    }

    public CscValidationSummaryBestFareItem[] getBestFareList() {
        return this.bestFareList;
    }

    public CscValidationSummaryAlpoItem[] getAlpoList() {
        return alpoList;
    }

    public void setAlpoList(CscValidationSummaryAlpoItem[] alpoList) {
        this.alpoList = alpoList;
    }

    public boolean equals(Object o) {
        // super.equals checks the inherited fields first, and the four arrays are compared only
        // after that passes.
        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof CscValidationSummaryPojo)) {
            return false;
        }
        CscValidationSummaryPojo p = (CscValidationSummaryPojo) o;
        // ArrayUtils.isEquals compares arrays element by element with each entry's equals; two
        // nulls are equal, but null and empty are not.
        if (!ArrayUtils.isEquals(p.getBestFareList(), this.getBestFareList())) {
            return false;
        }
        if (!ArrayUtils.isEquals(p.getHistoryList(), this.getHistoryList())) {
            return false;
        }
        if (!ArrayUtils.isEquals(p.getPassList(), this.getPassList())) {
            return false;
        }
        if (!ArrayUtils.isEquals(p.getAlpoList(), this.getAlpoList())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Passes the same four arrays that equals compares to the base class's hashCode overload.
        return super.hashCode(bestFareList, historyList, passList, alpoList);
    }
}
