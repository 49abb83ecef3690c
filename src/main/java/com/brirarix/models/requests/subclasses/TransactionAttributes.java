/*
 * Optional details attached to a value or pass load: order, payment type, position, receipt data,
 * and amounts and fees. Null fields are omitted.
 */
package com.brirarix.models.requests.subclasses;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TransactionAttributes {

    public String orderId;
    public String paymentType;
    public Double latitude;
    public Double longitude;

    public Integer depositAmount;

    public Boolean receiptIssuedFlag;
    /**
     * Long rather than Integer lets receipt numbers go beyond the int range.
     */
    public Long receiptTicketNum;

    public Integer replacementFee;

    public Integer bonusRidesAdded;

    public Integer cashCollectedAmount;
    public Integer administrationFee;
    public Integer netValue;
    public Integer creditDebitAmount;
    public Integer bonusValueAdded;
}
