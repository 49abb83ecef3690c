/*
 * Hotlist request body with wallet, card serial, workflow and account ids and a next step.
 */
package com.brirarix.models.requests;

public class NxpHotlistCardRequest  extends BaseRequest {

    public String walletId;
    public String selectedCardSerialNumber;
    public String workflowId;
    public String nextStep;

    public String patronAccountId;

}
