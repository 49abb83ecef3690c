/*
 * Request body for an NXP card read, carrying wallet, card serial, workflow and account ids. Nulls
 * are omitted.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NxpCardReadRequest  extends BaseRequest {

    public String walletId;
    public String selectedCardSerialNumber;
    public String workflowId;
    public String patronAccountId;

}
