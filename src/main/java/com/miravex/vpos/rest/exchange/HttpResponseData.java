/*
 * Holds a response body string together with a Spring HttpStatus, serialized by Jackson body
 * first, then status.
 */
package com.miravex.vpos.rest.exchange;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.springframework.http.HttpStatus;

/**
 * NON_EMPTY drops a null status and a null or empty body from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"httpResponse", "httpStatus"})
public class HttpResponseData {
    private String httpResponse;

    private HttpStatus httpStatus;

    public HttpResponseData(String httpResponse, HttpStatus httpStatus) {
        this.httpResponse = httpResponse;
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return this.httpStatus;
    }

    public String getHttpResponse() {
        return this.httpResponse;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setHttpResponse(String httpResponse) {
        this.httpResponse = httpResponse;
    }

}
