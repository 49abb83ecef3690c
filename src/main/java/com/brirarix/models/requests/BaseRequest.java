/*
 * Base request body whose terminal responses field is serialized by Jackson even when null.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class BaseRequest {
    public String terminalResponses;
}
