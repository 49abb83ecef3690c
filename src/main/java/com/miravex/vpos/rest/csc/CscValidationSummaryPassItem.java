/*
 * Holds one pass entry from a validation summary as eight text fields covering autoload setting,
 * fare instrument, location indicator and its type, advance renewal, rides remaining, and validity
 * start and period. Values are kept as received and none is parsed or checked, so rides remaining
 * or validity start can hold any text. Jackson maps the fields through the accessors, skips null
 * ones and writes the rest in the listed order. equals and hashCode both use all eight fields.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * Listing all eight names fixes their output order, and a field left null is skipped rather than
 * written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"autoloadSetting", "fareInstrumentId", "locIndicatorType", "renewedInAdvance", "ridesRemaining", "validLocIndicator", "validityPeriod", "validityStart"})
public class CscValidationSummaryPassItem extends BaseCsc {

    // These are plain text, so for example a ridesRemaining of "10" and one of "010" differ under
    // equals.
    private String autoloadSetting;
    private String fareInstrumentId;
    private String locIndicatorType;
    private String renewedInAdvance;
    private String ridesRemaining;
    private String validLocIndicator;
    private String validityPeriod;
    private String validityStart;

    public void setValidityPeriod(String s) {
        this.validityPeriod = s;
    }

    public void setValidityStart(String s) {
        this.validityStart = s;
    }

    public void setRidesRemaining(String s) {
        this.ridesRemaining = s;
    }

    public String getAutoloadSetting() {
        return this.autoloadSetting;
    }

    public String getLocIndicatorType() {
        return this.locIndicatorType;
    }

    public String getRenewedInAdvance() {
        return this.renewedInAdvance;
    }

    public void setFareInstrumentId(String fareInstrumentId) {
        this.fareInstrumentId = fareInstrumentId;
    }

    public void setAutoloadSetting(String autoloadSetting) {
        this.autoloadSetting = autoloadSetting;
    }

    public void setLocIndicatorType(String locIndicatorType) {
        this.locIndicatorType = locIndicatorType;
    }

    public String getRidesRemaining() {
        return this.ridesRemaining;
    }

    public String getValidLocIndicator() {
        return this.validLocIndicator;
    }

    public void setValidLocIndicator(String validLocIndicator) {
        this.validLocIndicator = validLocIndicator;
    }

    public String getValidityPeriod() {
        return this.validityPeriod;
    }

    public String getFareInstrumentId() {
        return this.fareInstrumentId;
    }

    public void setRenewedInAdvance(String s) {
        this.renewedInAdvance = s;
    }

    public String getValidityStart() {
        return this.validityStart;
    }

    // Compares fields null-safely with Objects.equals and stops at the first mismatch; there is no
    // same-reference shortcut, and an instance of a subclass also passes the instanceof test.
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CscValidationSummaryPassItem)) {
            return false;
        }

        CscValidationSummaryPassItem p = (CscValidationSummaryPassItem) (o);
        if (!Objects.equals(p.getAutoloadSetting(), this.getAutoloadSetting())) {
            return false;
        }
        if (!Objects.equals(p.getFareInstrumentId(), this.getFareInstrumentId())) {
            return false;
        }
        if (!Objects.equals(p.getLocIndicatorType(), this.getLocIndicatorType())) {
            return false;
        }
        if (!Objects.equals(p.getRenewedInAdvance(), this.getRenewedInAdvance())) {
            return false;
        }
        if (!Objects.equals(p.getRidesRemaining(), this.getRidesRemaining())) {
            return false;
        }
        if (!Objects.equals(p.getValidLocIndicator(), this.getValidLocIndicator())) {
            return false;
        }
        if (!Objects.equals(p.getValidityPeriod(), this.getValidityPeriod())) {
            return false;
        }
        if (!Objects.equals(p.getValidityStart(), this.getValidityStart())) {
            return false;
        }

        return true;
    }

    // Uses the same eight fields as equals, so items that are equal by content hash alike.
    public int hashCode() {
        return Objects.hash(autoloadSetting, fareInstrumentId, locIndicatorType, renewedInAdvance, ridesRemaining, validLocIndicator, validityPeriod, validityStart);
    }

}
