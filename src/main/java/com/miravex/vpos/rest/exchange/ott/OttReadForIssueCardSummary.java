/*
 * Plain JSON data holder for the card summary returned when a card is read for issue. It has
 * thirteen nullable fields, each with a getter bound to its JSON key and a plain setter.
 * Serialization writes every key in a fixed order, nulls included. Equality and hashing are
 * value-based over all thirteen fields, so instances compare field by field in tests or hash
 * collections.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * ALWAYS overrides any broader NON_NULL setting, so an unset field is written as an explicit null
 * rather than dropped. The order annotation fixes key order independently of field declaration
 * order.
 */
@JsonInclude(value = JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({"token", "keyName", "mediaType", "tokenType", "lastFourDigits", "expirationDate", "lastTapData", "iin", "riderClass", "actionUpdateSequence", "riskIndicator", "accessValidityID", "projectSpecificExt"})

public class OttReadForIssueCardSummary {
    
  private String token;
  private String keyName;
  private Integer mediaType;
  private Integer tokenType;
  // Stored as an Integer, so no zero padding is kept: a value of 42 serializes as 42, not 0042.
  private Integer lastFourDigits;
  private String expirationDate;
  private String lastTapData;
  // A Long rather than an Integer, so values above 2147483647 fit.
  private Long iin;
  private Integer riderClass;
  private Long actionUpdateSequence;
  private Long riskIndicator;
  private String accessValidityID;
  private Long projectSpecificExt;


    // Only the getters carry @JsonProperty. Jackson pairs each unannotated setter with its getter
    // by bean name, so renaming a setter alone would split the key into separate read and write
    // properties.
    @JsonProperty("token")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @JsonProperty("keyName")
    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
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

    // The JSON key keeps the capitalized ID spelling. The load summary uses accessValidityId, so
    // JSON written for one class does not fill this field of the other.
    @JsonProperty("accessValidityID")
    public String getAccessValidityID() {
        return accessValidityID;
    }

    public void setAccessValidityID(String accessValidityID) {
        this.accessValidityID = accessValidityID;
    }

    @JsonProperty("projectSpecificExt")
    public Long getProjectSpecificExt() {
        return projectSpecificExt;
    }

    public void setProjectSpecificExt(Long projectSpecificExt) {
        this.projectSpecificExt = projectSpecificExt;
    }

    // instanceof admits subclasses, so a subclass instance can equal a base instance. Each field
    // is compared through its getter with Objects.equals, which treats two nulls as equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OttReadForIssueCardSummary)) return false;
        OttReadForIssueCardSummary that = (OttReadForIssueCardSummary) o;
        return  Objects.equals(getToken(), that.getToken()) &&
                Objects.equals(getKeyName(), that.getKeyName()) &&
                Objects.equals(getMediaType(), that.getMediaType()) &&
                Objects.equals(getTokenType(), that.getTokenType()) &&
                Objects.equals(getLastFourDigits(), that.getLastFourDigits()) &&
                Objects.equals(getExpirationDate(), that.getExpirationDate()) &&
                Objects.equals(getLastTapData(), that.getLastTapData()) &&
                Objects.equals(getIin(), that.getIin()) &&
                Objects.equals(getRiderClass(), that.getRiderClass()) &&
                Objects.equals(getActionUpdateSequence(), that.getActionUpdateSequence()) &&
                Objects.equals(getRiskIndicator(), that.getRiskIndicator()) &&
                Objects.equals(getAccessValidityID(), that.getAccessValidityID()) &&
                Objects.equals(getProjectSpecificExt(), that.getProjectSpecificExt());
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen values that equals compares, so equal objects get equal hash
        // codes. Calling a setter after the object is placed in a hash set or map changes its
        // hash.
        return Objects.hash(getToken(), getKeyName(), getMediaType(), getTokenType(), getLastFourDigits(), getExpirationDate(), getLastTapData(), getIin(), getRiderClass(), getActionUpdateSequence(), getRiskIndicator(), getAccessValidityID(), getProjectSpecificExt());
    }
}
