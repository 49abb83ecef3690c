/*
 * Request body for loading value: operator and location ids, an amount and transaction attributes.
 * Null fields are omitted.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brirarix.models.requests.subclasses.TransactionAttributes;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardLoadValueRequest extends BaseRequest {
    public Integer operatorId;
    public Integer locationId;
    public Integer amount;

    public TransactionAttributes transactionAttributes;
}
