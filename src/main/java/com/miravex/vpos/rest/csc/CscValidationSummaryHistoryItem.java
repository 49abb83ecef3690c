/*
 * Holds one card history entry as text fields plus a transaction type kept as an enum. The setter
 * turns the incoming type string into the enum through fromStringValue, and getTypeTransaction
 * turns it back into text for JSON, while getCscValHistoryType gives code the enum itself. The
 * timestamp stays a string and is parsed to an Instant only when needed, and isAfter and isBefore
 * use that parse for their time comparisons.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.Instant;
import java.util.Objects;

@JsonPropertyOrder({"inOut", "location", "operatorID", "productUseLoad", "svTransaction", "transactionDatetime", "typeTransaction"})
public class CscValidationSummaryHistoryItem extends BaseCsc {

    private String inOut;
    private String location;
    private String operatorID;
    private String transactionDatetime;
    private String productUseLoad;
    private String svTransaction;
    private CE_CSC_VAL_HISTORY_TYPE typeTransaction;

    // Returns false when either time is missing, so an entry without a timestamp never counts as
    // later; a stored string that Instant.parse rejects throws instead of returning false.
    @JsonIgnore
    public boolean isAfter(Instant epoch) {
        Instant ts = this.getTransactionInstant();

        if (ts == null || epoch == null) {
            return false;
        }

        return ts.isAfter(epoch);
    }

    // Uses the same null rule as isAfter, so one entry can be neither before nor after a given
    // time.
    @JsonIgnore
    public boolean isBefore(Instant epoch) {
        Instant ts = this.getTransactionInstant();

        if (ts == null || epoch == null) {
            return false;
        }

        return ts.isBefore(epoch);
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    public String getInOut() {
        return inOut;
    }

    public String getLocation() {
        return location;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setTransactionDatetime(String transactionDatetime) {
        this.transactionDatetime = transactionDatetime;
    }

    public String getSvTransaction() {
        return svTransaction;
    }

    public void setSvTransaction(String svTransaction) {
        this.svTransaction = svTransaction;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    // Returns the enum's value through String.valueOf, or null when no type is set; this string is
    // what Jackson writes and what equals compares.
    public String getTypeTransaction() {
        if (null == typeTransaction) {
            return null;
        }
        else {
            return String.valueOf(typeTransaction.getValue());
        }
    }

    // JsonIgnore keeps the enum out of the JSON, so the type is written only once, through
    // getTypeTransaction.
    @JsonIgnore
    public CE_CSC_VAL_HISTORY_TYPE getCscValHistoryType() {
        return typeTransaction;
    }

    public String getTransactionDatetime() {
        return transactionDatetime;
    }

    // Parses again on every call and throws DateTimeParseException for text that is not an
    // ISO-8601 instant.
    @JsonIgnore
    public Instant getTransactionInstant() {
        if (transactionDatetime == null) {
            return null;
        }

        return Instant.parse(transactionDatetime);
    }

    public String getProductUseLoad() {
        return productUseLoad;
    }

    public void setProductUseLoad(String productUseLoad) {
        this.productUseLoad = productUseLoad;
    }

    // What getTypeTransaction later returns comes from the converted enum, not from this string.
    public void setTypeTransaction(String s) {
        this.typeTransaction = CE_CSC_VAL_HISTORY_TYPE.fromStringValue(s);
    }

    // Compares the type by its string form and the other six fields with Objects.equals, returning
    // early for the same reference.
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof CscValidationSummaryHistoryItem)) {
            return false;
        }

        CscValidationSummaryHistoryItem p = (CscValidationSummaryHistoryItem) (o);
        if (!Objects.equals(p.getTypeTransaction(), this.getTypeTransaction())) {
            return false;
        }
        if (!Objects.equals(p.getTransactionDatetime(), this.getTransactionDatetime())) {
            return false;
        }
        if (!Objects.equals(p.getInOut(), this.getInOut())) {
            return false;
        }
        if (!Objects.equals(p.getSvTransaction(), this.getSvTransaction())) {
            return false;
        }
        if (!Objects.equals(p.getLocation(), this.getLocation())) {
            return false;
        }
        if (!Objects.equals(p.getOperatorID(), this.getOperatorID())) {
            return false;
        }
        if (!Objects.equals(p.getProductUseLoad(), this.getProductUseLoad())) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return Objects.hash(typeTransaction, transactionDatetime, inOut, svTransaction, location, operatorID, productUseLoad);
    }

}
