/*
 * Holds three string status codes: ok, error and continue.
 */
package com.brirarix.interfaces;

public interface ResponseCodes {
    String OK       = "ok";
    String ERROR    = "error";
    String CONTINUE = "continue";
}
