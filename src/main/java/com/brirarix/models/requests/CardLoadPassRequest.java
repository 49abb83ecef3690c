/*
 * Request body for loading a pass: operator, location and fare instrument ids plus transaction
 * attributes. Null fields are omitted.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brirarix.models.requests.subclasses.TransactionAttributes;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardLoadPassRequest extends BaseRequest {
    public Integer operatorId;
    public Integer locationId;
    public Integer fareInstrumentId;

    public TransactionAttributes transactionAttributes;
}
