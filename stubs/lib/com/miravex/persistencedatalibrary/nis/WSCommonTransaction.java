package com.miravex.persistencedatalibrary.nis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * Stand-in for the maker's persistence library, which no registry serves: an NCS transaction
 * whose kind is named by its "transactionType" property, so that a JSON array of transactions
 * reads back as the six kinds. Other properties are ignored.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "transactionType")
@JsonSubTypes({ @JsonSubTypes.Type(WSCSCInitialize.class), @JsonSubTypes.Type(WSCSCIssue.class),
        @JsonSubTypes.Type(WSCSCValueLoad.class), @JsonSubTypes.Type(WSCSCPassLoad.class),
        @JsonSubTypes.Type(WSCSCValueRemove.class), @JsonSubTypes.Type(WSCSCPassRemove.class) })
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class WSCommonTransaction {

    private Long transactionNumber;

    public Long getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(Long transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.equals(transactionNumber, ((WSCommonTransaction) o).transactionNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), transactionNumber);
    }
}
