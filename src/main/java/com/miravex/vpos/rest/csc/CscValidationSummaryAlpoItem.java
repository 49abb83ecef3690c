/*
 * Holds one alpo entry of a card validation summary as fifteen string fields, which Jackson maps
 * to and from JSON. Several fields carry @JsonProperty names in upper case or with a different
 * spelling; for example, alpoType is read and written as "ALPOType". The property order fixes the
 * order of keys on output. Both equals and hashCode cover all fifteen fields, so two items that
 * hold the same text compare and hash alike.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * NON_NULL leaves unset fields out of the output but still writes empty strings, unlike the
 * NON_EMPTY rule on the summary adapter.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"ALPOType", "periodValueUsed", "periodEndDate", "periodValueLimit", "periodCode", "productType",
        "ALPOSequenceNumber", "deactivated", "operatorID", "periodValueRemaining", "CIDID", "CRC", "dataFormat",
        "extensionStatus", "alpoFareInstrumentId"})
public class CscValidationSummaryAlpoItem extends BaseCsc {
    // Jackson links this field to getAlpoType and setAlpoType through their shared name, so the
    // rename holds in both directions: input must use "ALPOType", and output writes the same key.
    @JsonProperty("ALPOType")
    private String alpoType;
    // Period amounts, dates and the other values are kept as the raw strings received. Nothing
    // here parses or checks them, so equality is an exact text match; "10" and "10.00" count as
    // different.
    private String periodValueUsed;
    private String periodEndDate;
    private String periodValueLimit;
    private String periodCode;
    private String productType;
    @JsonProperty("ALPOSequenceNumber")
    private String alpoSequenceNumber;
    private String deactivated;
    // The JSON key ends in a capital D ("operatorID"), while the Java name is operatorId.
    @JsonProperty("operatorID")
    private String operatorId;
    private String periodValueRemaining;
    // "CIDID" and "CRC" below are the exact upper-case JSON keys; the Java names cidId and crc
    // exist only in code.
    @JsonProperty("CIDID")
    private String cidId;
    @JsonProperty("CRC")
    private String crc;
    private String dataFormat;
    private String extensionStatus;
    private String alpoFareInstrumentId;

    public String getAlpoType() {
        return alpoType;
    }

    public void setAlpoType(String alpoType) {
        this.alpoType = alpoType;
    }

    public String getPeriodValueUsed() {
        return periodValueUsed;
    }

    public void setPeriodValueUsed(String periodValueUsed) {
        this.periodValueUsed = periodValueUsed;
    }

    public String getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(String periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getPeriodValueLimit() {
        return periodValueLimit;
    }

    public void setPeriodValueLimit(String periodValueLimit) {
        this.periodValueLimit = periodValueLimit;
    }

    public String getPeriodCode() {
        return periodCode;
    }

    public void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getAlpoSequenceNumber() {
        return alpoSequenceNumber;
    }

    public void setAlpoSequenceNumber(String alpoSequenceNumber) {
        this.alpoSequenceNumber = alpoSequenceNumber;
    }

    public String getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(String deactivated) {
        this.deactivated = deactivated;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getPeriodValueRemaining() {
        return periodValueRemaining;
    }

    public void setPeriodValueRemaining(String periodValueRemaining) {
        this.periodValueRemaining = periodValueRemaining;
    }

    public String getCidId() {
        return cidId;
    }

    public void setCidId(String cidId) {
        this.cidId = cidId;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getExtensionStatus() {
        return extensionStatus;
    }

    public void setExtensionStatus(String extensionStatus) {
        this.extensionStatus = extensionStatus;
    }

    public String getAlpoFareInstrumentId() {
        return alpoFareInstrumentId;
    }

    // The parameter name differs from the field, but the setter writes alpoFareInstrumentId, the
    // same property that JSON reads and writes under that name.
    public void setAlpoFareInstrumentId(String fareInstrumentId) {
        this.alpoFareInstrumentId = fareInstrumentId;
    }

    // Reference identity returns early. Any object that is not an alpo item, null included, fails
    // the instanceof check. The return negates an OR of mismatches, which is true only when all
    // fifteen Objects.equals checks hold. Objects.equals treats two nulls as equal, so an item
    // with every field null equals any other such item.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof CscValidationSummaryAlpoItem)) return false;

        CscValidationSummaryAlpoItem item = (CscValidationSummaryAlpoItem) obj;
        return !(!Objects.equals(alpoType, item.alpoType) || !Objects.equals(periodValueUsed, item.periodValueUsed)
                || !Objects.equals(periodEndDate, item.periodEndDate) || !Objects.equals(periodValueLimit, item.periodValueLimit)
                || !Objects.equals(periodCode, item.periodCode) || !Objects.equals(productType, item.productType)
                || !Objects.equals(alpoSequenceNumber, item.alpoSequenceNumber) || !Objects.equals(deactivated, item.deactivated)
                || !Objects.equals(operatorId, item.operatorId) || !Objects.equals(periodValueRemaining, item.periodValueRemaining)
                || !Objects.equals(cidId, item.cidId) || !Objects.equals(crc, item.crc) || !Objects.equals(dataFormat, item.dataFormat)
                || !Objects.equals(extensionStatus, item.extensionStatus) || !Objects.equals(alpoFareInstrumentId, item.alpoFareInstrumentId));
    }

    // Hashes the same fifteen fields in the same order that equals compares them, so equal items
    // get equal hashes. Objects.hash counts a null field as 0.
    @Override
    public int hashCode() {
        return Objects.hash(alpoType, periodValueUsed, periodEndDate, periodValueLimit, periodCode, productType,
                            alpoSequenceNumber, deactivated, operatorId, periodValueRemaining, cidId, crc, dataFormat,
                            extensionStatus, alpoFareInstrumentId);
    }
}
