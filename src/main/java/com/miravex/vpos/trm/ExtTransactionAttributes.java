/*
 * Carries extra transaction data, such as payment type, net value, bonuses, fees, receipt and
 * location details, and an order id. Jackson writes it as JSON, leaving out null fields and
 * following a fixed property order. isValid checks that each comma-separated payment type is known
 * to PaymentType and that netValue is set. It stores the last failing reason in errorMessage and
 * logs it, and a passing check also strips spaces from paymentType. toString renders the same
 * JSON, and equals and hashCode cover every field.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.nis.enums.PaymentType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * orderId is not in the order list, so Jackson writes it after the listed properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "bonusValueAdded", "bonusRidesAdded", "depositAmount", "paymentType", 
        "crDbAmount", "netValue", "receiptIssued", "cashCollected", "replacementFee", "receiptTicketNum", "administrationFee", 
        "lat", "lon", "scId", "fees", "deviceMsg"
        })
public class ExtTransactionAttributes {

    private static final Logger LOG = LoggerFactory.getLogger(ExtTransactionAttributes.class);
            
    // Left out of JSON. It is set only by isValid, which getErrorMessage also calls.
    @JsonIgnore
    private String errorMessage;

    private Integer bonusValueAdded;
    private Integer bonusRidesAdded;
    private Integer depositAmount;
    // These marks act only under a bean validator. isValid makes its own null checks.
    @NotNull
    private String paymentType;
    private Integer crDbAmount;
    @NotNull
    private Integer netValue;
    private Boolean receiptIssued;
    private Integer cashCollected;
    private Integer replacementFee;
    private Long receiptTicketNum;
    private Integer administrationFee;
    private Double lat;
    private Double lon;
    private Integer scId;
    private Integer fees;
    private Integer deviceMsg;
    private String orderId;
    
    // Returns false when paymentType is null or empty, or when any comma-separated part fails
    // PaymentType once trimmed. For example, "A, B" is checked as "A" and "B", and if both pass it
    // is stored as "A,B".
    private boolean isPaymentTypesValid() {
        
        boolean isValid = true;
                    
        if(this.paymentType != null && !this.paymentType.isEmpty()) {
            // split keeps inner empty parts, so "A,,B" checks an empty string, while trailing
            // empty parts are dropped.
            for(String tmpPaymentType : this.paymentType.split(",")) {
                if(!PaymentType.isValid(tmpPaymentType.trim())) {
                    isValid = false;
                    break;
                }
            }  
            
            if(isValid) {
                //Makes payments with no spaces
                this.paymentType = this.paymentType.replace(" ", "");
            }
        } else {
            isValid = false;
        }
        
        return isValid;
    }
    
    @JsonIgnore
    public boolean isValid() {
        
        //reset error message
        errorMessage = null;
        
        if(!isPaymentTypesValid()) {
            errorMessage = "ExtTransactionAttributes: invalid paymentType";
        }
        
        // Checked after the payment type, so when both fail, this message replaces the payment
        // one.
        if(this.netValue == null) {
            errorMessage = "ExtTransactionAttributes: invalid netValue";
        }
        
        if(errorMessage != null) {
            LOG.error(errorMessage);
        }
        
        return errorMessage == null;
    }
    
    public String getErrorMessage() {
        // Each call revalidates. It may strip spaces from paymentType and logs again whenever the
        // object is invalid.
        isValid(); //always call so it will log the error message
        return errorMessage;
    }
    
    @Override
    public String toString() {
        String res = "";
        
        // A new mapper is built on every call, with the same NON_NULL rule as the class
        // annotation. If serialisation fails, the error is logged and an empty string is returned.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        
        try {
            res = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOG.error("Error converting ExtTransactionAttributes toString: ", e);
        }
        
        return res;
    }

    //Getters and Setters
    public Integer getBonusValueAdded() {
        return bonusValueAdded;
    }

    public void setBonusValueAdded(Integer bonusValueAdded) {
        this.bonusValueAdded = bonusValueAdded;
    }

    public Integer getBonusRidesAdded() {
        return bonusRidesAdded;
    }

    public void setBonusRidesAdded(Integer bonusRidesAdded) {
        this.bonusRidesAdded = bonusRidesAdded;
    }

    public Integer getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(Integer depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Integer getCrDbAmount() {
        return crDbAmount;
    }

    public void setCrDbAmount(Integer crDbAmount) {
        this.crDbAmount = crDbAmount;
    }

    public Integer getNetValue() {
        // Jackson serialises through this getter, so a null netValue is written as 0 in JSON and
        // toString, while isValid still sees the null field.
        return netValue != null ? netValue : 0;
    }

    public void setNetValue(Integer netValue) {
        this.netValue = netValue;
    }

    public Boolean getReceiptIssued() {
        return receiptIssued;
    }

    public void setReceiptIssued(Boolean receiptIssued) {
        this.receiptIssued = receiptIssued;
    }

    public Integer getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(Integer cashCollected) {
        this.cashCollected = cashCollected;
    }

    public Integer getReplacementFee() {
        return replacementFee;
    }

    public void setReplacementFee(Integer replacementFee) {
        this.replacementFee = replacementFee;
    }

    public Long getReceiptTicketNum() {
        return receiptTicketNum;
    }

    public void setReceiptTicketNum(Long receiptTicketNum) {
        this.receiptTicketNum = receiptTicketNum;
    }

    public Integer getAdministrationFee() {
        return administrationFee;
    }

    public void setAdministrationFee(Integer administrationFee) {
        this.administrationFee = administrationFee;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Integer getScId() {
        return scId;
    }

    public void setScId(Integer scId) {
        this.scId = scId;
    }

    public Integer getFees() {
        return fees;
    }

    public void setFees(Integer fees) {
        this.fees = fees;
    }

    public Integer getDeviceMsg() {
        return deviceMsg;
    }

    public void setDeviceMsg(Integer deviceMsg) {
        this.deviceMsg = deviceMsg;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    public boolean hasValidOrderId() {
        // A whitespace-only order id counts as missing.
        return orderId != null && !orderId.trim().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExtTransactionAttributes)) return false;
        ExtTransactionAttributes that = (ExtTransactionAttributes) o;
        // errorMessage takes part, so two objects with equal data differ when only one has failed
        // validation.
        return Objects.equals(errorMessage, that.errorMessage) &&
                Objects.equals(bonusValueAdded, that.bonusValueAdded) &&
                Objects.equals(bonusRidesAdded, that.bonusRidesAdded) &&
                Objects.equals(depositAmount, that.depositAmount) &&
                Objects.equals(paymentType, that.paymentType) &&
                Objects.equals(crDbAmount, that.crDbAmount) &&
                Objects.equals(netValue, that.netValue) &&
                Objects.equals(receiptIssued, that.receiptIssued) &&
                Objects.equals(cashCollected, that.cashCollected) &&
                Objects.equals(replacementFee, that.replacementFee) &&
                Objects.equals(receiptTicketNum, that.receiptTicketNum) &&
                Objects.equals(administrationFee, that.administrationFee) &&
                Objects.equals(lat, that.lat) &&
                Objects.equals(lon, that.lon) &&
                Objects.equals(scId, that.scId) &&
                Objects.equals(fees, that.fees) &&
                Objects.equals(deviceMsg, that.deviceMsg) &&
                Objects.equals(orderId, that.orderId);
    }

    @Override
    public int hashCode() {
        // Uses the same field list as equals, which keeps equal objects hashing alike.
        return Objects.hash(errorMessage, bonusValueAdded, bonusRidesAdded, depositAmount, paymentType, crDbAmount, netValue, receiptIssued, cashCollected, replacementFee, receiptTicketNum, administrationFee, lat, lon, scId, fees, deviceMsg, orderId);
    }
}
