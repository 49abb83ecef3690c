package com.google.android.gms.tapandpay.issuer;

/**
 * Stand-in (see TapAndPayClient): a token's state and whether it is the selected card.
 */
public class TokenStatus {

    private final int tokenState;
    private final boolean selected;

    public TokenStatus(int tokenState, boolean selected) {
        this.tokenState = tokenState;
        this.selected = selected;
    }

    public int getTokenState() {
        return tokenState;
    }

    public boolean isSelected() {
        return selected;
    }
}
