package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' Tap and Pay API, which no registry serves. It answers as a
 * device without a Google Pay wallet: no active wallet, no token found; its flows start their
 * screen for a result, which whoever answers it decides. A test's own calls may set a wallet and
 * token states.
 */
public class TapAndPayClient {

    public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15002;
    public static final int TAP_AND_PAY_TOKEN_NOT_FOUND = 15003;
    public static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";
    public static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";

    private static String activeWalletId;
    private static final Map<String, TokenStatus> tokens = new HashMap<>();

    private TapAndPayClient() {
    }

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient();
    }

    /**
     * For tests only: the active wallet (null for none) and the tokens it holds.
     */
    public static void setWallet(String walletId, Map<String, TokenStatus> walletTokens) {
        activeWalletId = walletId;
        tokens.clear();
        tokens.putAll(walletTokens);
    }

    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
        TokenStatus status = tokens.get(issuerTokenId);
        return status != null ? Tasks.forResult(status) : failure(TAP_AND_PAY_TOKEN_NOT_FOUND);
    }

    public Task<String> getActiveWalletId() {
        return activeWalletId != null ? Tasks.forResult(activeWalletId) : failure(TAP_AND_PAY_NO_ACTIVE_WALLET);
    }

    public Task<String> getLinkingToken(String walletId) {
        return activeWalletId != null && activeWalletId.equals(walletId)
                ? Tasks.forResult(Integer.toHexString((walletId + tokens.keySet()).hashCode()))
                : failure(TAP_AND_PAY_NO_ACTIVE_WALLET);
    }

    public void createWallet(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_CREATE_WALLET), requestCode);
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        activity.startActivityForResult(request.toIntent(ACTION_PUSH_TOKENIZE), requestCode);
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
