/*
 * Plain JSON data holder for the card summary returned when a card is read for load. It is shaped
 * like the issue summary but carries a token digest and digest key name in place of the token and
 * key name. Each property is written with nulls included, in the declared order. equals and
 * hashCode are value-based over the same thirteen fields.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * ALWAYS makes unset fields appear as explicit null keys instead of being omitted. The order
 * annotation fixes key order regardless of how the fields are declared below.
 */
@JsonInclude(value = JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({"tokenDigest", "digestKeyName", "mediaType", "tokenType", "lastFourDigits", "expirationDate", "lastTapData", "iin", "riderClass", "actionUpdateSequence", "riskIndicator", "accessValidityId", "negativeListOverride", "nloValidity", "projectSpecificExt"})
public class OttReadForLoadCardSummary {
    
  private String tokenDigest;
  private String digestKeyName;
  private Integer mediaType;
  private Integer tokenType;
  // As an Integer, leading zeros are not kept: 7 is written as 7, not 0007.
  private Integer lastFourDigits;
  private String expirationDate;
  private String lastTapData;
  // Long, so identifiers beyond the int range of 2147483647 still fit.
  private Long iin;
  private Integer riderClass;
  private Long actionUpdateSequence;
  private Long riskIndicator;
  private String accessValidityId;
  private Long projectSpecificExt;


    // Getters hold the JSON names, and setters are matched to them only by bean naming. A getter
    // and setter pair must keep matching names, or the key becomes read-only or write-only.
    @JsonProperty("tokenDigest")
    public String getTokenDigest() {
        return tokenDigest;
    }

    public void setTokenDigest(String tokenDigest) {
        this.tokenDigest = tokenDigest;
    }

    @JsonProperty("digestKeyName")
    public String getDigestKeyName() {
        return digestKeyName;
    }

    public void setDigestKeyName(String digestKeyName) {
        this.digestKeyName = digestKeyName;
    }

    @JsonProperty("mediaType")
    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    @JsonProperty("tokenType")
    public Integer getTokenType() {
        return tokenType;
    }

    public void setTokenType(Integer tokenType) {
        this.tokenType = tokenType;
    }

    @JsonProperty("lastFourDigits")
    public Integer getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(Integer lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    @JsonProperty("expirationDate")
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @JsonProperty("lastTapData")
    public String getLastTapData() {
        return lastTapData;
    }

    public void setLastTapData(String lastTapData) {
        this.lastTapData = lastTapData;
    }

    @JsonProperty("iin")
    public Long getIin() {
        return iin;
    }

    public void setIin(Long iin) {
        this.iin = iin;
    }
    @JsonProperty("riderClass")
    public Integer getRiderClass() {
        return riderClass;
    }

    public void setRiderClass(Integer riderClass) {
        this.riderClass = riderClass;
    }

    @JsonProperty("actionUpdateSequence")
    public Long getActionUpdateSequence() {
        return actionUpdateSequence;
    }

    public void setActionUpdateSequence(Long actionUpdateSequence) {
        this.actionUpdateSequence = actionUpdateSequence;
    }

    @JsonProperty("riskIndicator")
    public Long getRiskIndicator() {
        return riskIndicator;
    }

    public void setRiskIndicator(Long riskIndicator) {
        this.riskIndicator = riskIndicator;
    }

    // The key is accessValidityId with a lowercase d, unlike the issue summary's accessValidityID,
    // so JSON shaped for one type does not fill this field of the other.
    @JsonProperty("accessValidityId")
    public String getAccessValidityId() {
        return accessValidityId;
    }

    public void setAccessValidityId(String accessValidityId) {
        this.accessValidityId = accessValidityId;
    }

    @JsonProperty("projectSpecificExt")
    public Long getProjectSpecificExt() {
        return projectSpecificExt;
    }

    public void setProjectSpecificExt(Long projectSpecificExt) {
        this.projectSpecificExt = projectSpecificExt;
    }

    // Uses an instanceof test, so subclasses may compare equal. Fields are compared through
    // getters with Objects.equals, which makes two null fields count as a match.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OttReadForLoadCardSummary)) return false;
        OttReadForLoadCardSummary that = (OttReadForLoadCardSummary) o;
        return  Objects.equals(getTokenDigest(), that.getTokenDigest()) &&
                Objects.equals(getDigestKeyName(), that.getDigestKeyName()) &&
                Objects.equals(getMediaType(), that.getMediaType()) &&
                Objects.equals(getTokenType(), that.getTokenType()) &&
                Objects.equals(getLastFourDigits(), that.getLastFourDigits()) &&
                Objects.equals(getExpirationDate(), that.getExpirationDate()) &&
                Objects.equals(getLastTapData(), that.getLastTapData()) &&
                Objects.equals(getIin(), that.getIin()) &&
                Objects.equals(getRiderClass(), that.getRiderClass()) &&
                Objects.equals(getActionUpdateSequence(), that.getActionUpdateSequence()) &&
                Objects.equals(getRiskIndicator(), that.getRiskIndicator()) &&
                Objects.equals(getAccessValidityId(), that.getAccessValidityId()) &&
                Objects.equals(getProjectSpecificExt(), that.getProjectSpecificExt());
    }

    @Override
    public int hashCode() {
        // Covers exactly the thirteen fields equals compares, keeping the hashCode contract.
        // Mutating a field after using the object as a map key changes its hash.
        return Objects.hash(getTokenDigest(), getDigestKeyName(), getMediaType(), getTokenType(), getLastFourDigits(), getExpirationDate(), getLastTapData(), getIin(), getRiderClass(), getActionUpdateSequence(), getRiskIndicator(), getAccessValidityId(), getProjectSpecificExt());
    }
}
