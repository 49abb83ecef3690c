/*
 * Request methods for serverCall: GET sends a query string, POST sends JSON.
 */
package com.miravex.devicecommons.http;

public enum HttpVerb {
        GET,
        POST
    }
