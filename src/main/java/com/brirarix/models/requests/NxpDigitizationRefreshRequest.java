/*
 * Request body for refreshing a digitization reference, carrying csn and nonce values.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NxpDigitizationRefreshRequest  extends BaseRequest {

    public String csn;
    public String nonce;

}
