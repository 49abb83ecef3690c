/*
 * Session close body whose forceFlag defaults to false, so NON_NULL still sends it.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeleteSessionRequest  extends BaseRequest {

    public Boolean forceFlag = false;
}
