/*
 * Carries six values that describe a server error and is marked for Jackson to skip unknown JSON
 * properties. The copy constructor fills a new instance from another one through the setters.
 */
package com.miravex.devicecommons.gcs.exchange.error;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GcsServerError {
    private String message;
    private String path;
    private long timestamp;
    private String error;
    private String exception;
    /**
     * Because this is an int, it reads 0 when never set, never null.
     */
    private int status;

    public GcsServerError() {
    }

    /**
     * A null source leaves the four strings null and both timestamp and status at 0. Every setter
     * called here is final, so a subclass cannot change what this constructor does.
     */
    public GcsServerError(GcsServerError serverError) {
        if (serverError != null) {
            this.setTimestamp(serverError.getTimestamp());
            this.setStatus(serverError.getStatus());
            this.setError(serverError.getError());
            this.setException(serverError.getException());
            this.setMessage(serverError.getMessage());
            this.setPath(serverError.getPath());
        }
    }

    public String getMessage() {
        return this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getError() {
        return this.error;
    }

    public final void setError(String error) {
        this.error = error;
    }

    public String getException() {
        return this.exception;
    }

    public final void setException(String exception) {
        this.exception = exception;
    }

    public int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
