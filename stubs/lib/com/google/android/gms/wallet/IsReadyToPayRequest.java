/*
 * Holds the JSON given to fromJson unparsed and returns it from toJson.
 */
package com.google.android.gms.wallet;

/**
 * Stand-in (see Wallet): the request as JSON.
 */
public class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
