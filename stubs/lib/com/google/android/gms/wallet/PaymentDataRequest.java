/*
 * Holds the JSON given to fromJson unparsed and returns it from toJson.
 */
package com.google.android.gms.wallet;

/**
 * Stand-in (see Wallet): the request as JSON.
 */
public class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
