/*
 * Holds the result of one server call: the call string, the body text and the status code. Jackson
 * writes the fields in the order serverCall, httpResponse, httpStatus. Equality and hashing cover
 * all three fields.
 */
package com.miravex.devicecommons.http;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

import org.apache.http.HttpStatus;

@JsonPropertyOrder({"serverCall", "httpResponse", "httpStatus"})
public class HttpResponseData {

    private String serverCall;
    private String httpResponse;
    private int httpStatus;

    public HttpResponseData(final String serverCall, final String response, final int status) {
        setServerCall(serverCall);
        setHttpResponse(response);
        setHttpStatus(status);
    }

    // Copy constructor. A null source leaves serverCall and httpResponse null and httpStatus at 0.
    public HttpResponseData(final HttpResponseData rhs) {
        if (rhs != null) {
            setServerCall(rhs.getServerCall());
            setHttpResponse(rhs.getHttpResponse());
            setHttpStatus(rhs.getHttpStatus());
        }
    }

    // Only exactly 200 counts as success, so 201 or 204 report false.
    public boolean isSuccess() {
        return getHttpStatus() == HttpStatus.SC_OK;
    }

    public String getServerCall() {
        return serverCall;
    }

    public final void setServerCall(final String serverCall) {
        this.serverCall = serverCall;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public final void setHttpStatus(final int status) {
        this.httpStatus = status;
    }

    public String getHttpResponse() {
        return httpResponse;
    }

    public final void setHttpResponse(final String response) {
        this.httpResponse = response;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) {
            return true;
        }

        if (rhs == null || getClass() != rhs.getClass()) {
            return false;
        }

        final HttpResponseData responseData = (HttpResponseData) rhs;
        final String server = responseData.getServerCall();
        final String response = responseData.getHttpResponse();
        final int status = responseData.getHttpStatus();

        return Objects.equals(serverCall, server) && Objects.equals(httpResponse, response) && httpStatus == status;
    }

    @Override
    public int hashCode() {
        // Covers the same three fields as equals, with the status boxed to an Integer, so equal
        // objects produce equal hashes.
        return Arrays.hashCode(new Object[]{serverCall, httpResponse, httpStatus});
    }
}
