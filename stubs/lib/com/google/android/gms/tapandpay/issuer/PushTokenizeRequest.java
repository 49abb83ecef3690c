/*
 * Only a builder and toIntent are here: toIntent puts each field into an intent extra, the address
 * as its text form, whereas the Play services request is handed whole to pushTokenize.
 */
package com.google.android.gms.tapandpay.issuer;

import android.content.Intent;

/**
 * Stand-in (see TapAndPayClient): the card to add to the wallet, carried in the intent that
 * starts the push-tokenize screen.
 */
public class PushTokenizeRequest {

    private byte[] opaquePaymentCard;
    private int network;
    private int tokenServiceProvider;
    private String displayName;
    private String lastDigits;
    private UserAddress userAddress;
    private boolean isTransit;

    private PushTokenizeRequest() {
    }

    public Intent toIntent(String action) {
        return new Intent(action)
                .putExtra("opaquePaymentCard", opaquePaymentCard)
                .putExtra("network", network)
                .putExtra("tokenServiceProvider", tokenServiceProvider)
                .putExtra("displayName", displayName)
                .putExtra("lastDigits", lastDigits)
                .putExtra("userAddress", String.valueOf(userAddress))
                .putExtra("isTransit", isTransit);
    }

    public static final class Builder {
        private final PushTokenizeRequest request = new PushTokenizeRequest();

        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) {
            request.opaquePaymentCard = opaquePaymentCard;
            return this;
        }

        public Builder setNetwork(int network) {
            request.network = network;
            return this;
        }

        public Builder setTokenServiceProvider(int tokenServiceProvider) {
            request.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public Builder setLastDigits(String lastDigits) {
            request.lastDigits = lastDigits;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) {
            request.userAddress = userAddress;
            return this;
        }

        public Builder setIsTransit(boolean isTransit) {
            request.isTransit = isTransit;
            return this;
        }

        public PushTokenizeRequest build() {
            return request;
        }
    }
}
