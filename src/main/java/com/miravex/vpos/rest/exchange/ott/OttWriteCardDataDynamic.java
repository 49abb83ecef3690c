/*
 * Holds the dynamic card data a client sends for a write and turns it into the device library's
 * OttCardDataDynamic. Jackson binds the seven fields in the listed order and, because of
 * Include.ALWAYS, writes null fields too. The @NotNull, @Length and @Range constraints take effect
 * only when a bean validator is run on the object. toOttCardDataDynamic first calls isValid, which
 * checks only riskIndicator against the RiskIndicator constants. It then copies each field,
 * decoding the two hex strings to bytes and skipping optional numeric fields that are null.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.miravex.devicecommons.card.format.ott.OttCardDataDynamic;
import com.miravex.devicecommons.card.format.ott.RiskIndicator;
import com.miravex.vpos.exception.IllegalParameterException;
import com.miravex.vpos.trm.HexUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * This class represents dynamic card data to write to a media.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
        "actionUpdateSequence",
        "riskIndicator",
        "accessValidityId",
        "lastTapData",
        "riderClass",
        "expirationDate",
        "projectSpecificExtension"
})
public class OttWriteCardDataDynamic {

    /**
     * A counter that is incremented before this data is written to the card.
     */
    @JsonProperty("actionUpdateSequence")
    @NotNull(message = "actionUpdateSequence must not be null")
    private Long actionUpdateSequence;

    /**
     * The card's risk indicator.
     * <p>
     * optional
     */
    @JsonProperty("riskIndicator")
    private Byte riskIndicator;

    /**
     * The access validity ID (16 hexadecimal characters).
     * <p>
     * optional
     */
    @JsonProperty("accessValidityId")
    @Length(max = 16, min = 16, message = "accessValidityId has invalid length")
    private String accessValidityId;

    /**
     * A hex string containing the last Tap Data information with fixed length of 76 hex digits.
     */
    @JsonProperty("lastTapData")
    @NotNull(message = "lastTapData must not be null")
    @Length(max = 76, min = 76, message = "lastTapData has invalid length")
    private String lastTapData;

    /**
     * This value represents the Rider class valid in this Media.
     * <p>
     * optional
     */
    @JsonProperty("riderClass")
    private Byte riderClass;

    /**
     * The expiration date, in the range 100 to 1299.
     */
    @JsonProperty("expirationDate")
    @Range(min = 100, max = 1299, message = "expirationDate has invalid value")
    private Short expirationDate;

    /**
     * A value that can be used by operators to store project specific stuff on the card.
     * <p>
     * optional
     */
    @JsonProperty("projectSpecificExtension")
    private Integer projectSpecificExtension;

    public Long getActionUpdateSequence() {
        return actionUpdateSequence;
    }

    public void setActionUpdateSequence(Long actionUpdateSequence) {
        this.actionUpdateSequence = actionUpdateSequence;
    }

    public Byte getRiskIndicator() {
        return riskIndicator;
    }

    public void setRiskIndicator(Byte riskIndicator) {
        this.riskIndicator = riskIndicator;
    }

    public String getAccessValidityId() {
        return accessValidityId;
    }

    public void setAccessValidityId(String accessValidityId) {
        this.accessValidityId = accessValidityId;
    }

    public String getLastTapData() {
        return lastTapData;
    }

    public void setLastTapData(String lastTapData) {
        this.lastTapData = lastTapData;
    }

    public Byte getRiderClass() {
        return riderClass;
    }

    public void setRiderClass(Byte riderClass) {
        this.riderClass = riderClass;
    }

    public Short getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Short expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getProjectSpecificExtension() {
        return projectSpecificExtension;
    }

    public void setProjectSpecificExtension(Integer projectSpecificExtension) {
        this.projectSpecificExtension = projectSpecificExtension;
    }

    // Uses instanceof rather than a class comparison and compares all seven fields through their
    // getters, the same seven values hashCode combines, so the two methods agree.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OttWriteCardDataDynamic)) return false;
        OttWriteCardDataDynamic that = (OttWriteCardDataDynamic) o;
        return Objects.equals(getActionUpdateSequence(), that.getActionUpdateSequence()) &&
                Objects.equals(getRiskIndicator(), that.getRiskIndicator()) &&
                Objects.equals(getAccessValidityId(), that.getAccessValidityId()) &&
                Objects.equals(getLastTapData(), that.getLastTapData()) &&
                Objects.equals(getRiderClass(), that.getRiderClass()) &&
                Objects.equals(getExpirationDate(), that.getExpirationDate()) &&
                Objects.equals(getProjectSpecificExtension(), that.getProjectSpecificExtension());
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                getActionUpdateSequence(),
                getRiskIndicator(),
                getAccessValidityId(),
                getLastTapData(),
                getRiderClass(),
                getExpirationDate(),
                getProjectSpecificExtension()
        );
    }

    // Returns true when riskIndicator is null or when its byte value equals getValue() of some
    // RiskIndicator constant; any other value throws IllegalParameterException, so this method
    // never returns false. The constraint annotations on the other fields are not consulted here.
    @JsonIgnore
    public boolean isValid() {
        if ((getRiskIndicator() != null)) {
            for (RiskIndicator riskIndicator : RiskIndicator.values()) {
                if (riskIndicator.getValue() == getRiskIndicator().byteValue()) {
                    return true;
                }
            }
            throw new IllegalParameterException("riskIndicator has invalid value");
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "OttWriteCardDataDynamic{" +
                "actionUpdateSequence=" + actionUpdateSequence +
                ", riskIndicator=" + riskIndicator +
                ", accessValidityId='" + accessValidityId + '\'' +
                ", lastTapData='" + lastTapData + '\'' +
                ", riderClass=" + riderClass +
                ", expirationDate=" + expirationDate +
                ", projectSpecificExtension=" + projectSpecificExtension +
                '}';
    }

    // Because isValid either returns true or throws, this returns a populated object or propagates
    // IllegalParameterException; the object created beforehand is never handed back unfilled
    // because of a false result.
    @JsonIgnore
    public OttCardDataDynamic toOttCardDataDynamic() {
        OttCardDataDynamic dynamic = new OttCardDataDynamic();
        if (isValid()) {
            dynamic.setActionUpdateSequence(getActionUpdateSequence());

            if ((getRiskIndicator() != null)) {
                // Widening keeps the sign, so a Byte of -1 is passed on as the int -1, not 255.
                dynamic.setRiskIndicator(getRiskIndicator().intValue());
            }

            // Both hex strings are decoded unconditionally, unlike the optional numeric fields
            // below; their 16- and 76-character lengths are checked only by bean validation, not
            // by this method.
            dynamic.setAccessValidityId(HexUtils.hexString2Bytes(getAccessValidityId()));
            dynamic.setLastTapData(HexUtils.hexString2Bytes(getLastTapData()));

            if ((getRiderClass() != null)) {
                // riderClass is carried over as the device object's classification byte.
                dynamic.setClassification(getRiderClass().byteValue());
            }

            if ((getExpirationDate() != null)) {
                // The Short is widened to an Integer without change, so the 100 to 1299 range from
                // @Range carries over only if validation enforced it beforehand.
                dynamic.setTokenExpiration(Integer.valueOf(getExpirationDate().shortValue()));
            }

            if ((getProjectSpecificExtension() != null)) {
                // Like riskIndicator, riderClass and expirationDate, this field is copied only
                // when present, leaving the device object's field untouched otherwise.
                dynamic.setProjectSpecificExt(getProjectSpecificExtension().intValue());
            }
        }
        return dynamic;
    }
}
