/*
 * Holds an error's text, message, exception name, numeric status, timestamp and path.
 */
package com.brirarix.models;

public class APIException {

    public String error;

    public String message;

    public String exception;

    public int status;

    public String timestamp;

    public String path;
}
