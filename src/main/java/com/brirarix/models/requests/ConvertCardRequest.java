/*
 * Request body for converting a card. It carries wallet, attempt, selected card serial, device and
 * account ids, a next step name and user-entered data.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brirarix.models.requests.subclasses.UserEnteredData;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConvertCardRequest  extends BaseRequest {

    public String walletId;
    public String rmpAttemptId;
    public String selectedCardSerialNumber;
    public String mobileDeviceId;
    public String patronAccountId;

    public String nextStep;

    public UserEnteredData userEnteredData;
}
