package com.google.android.gms.pay;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in (see Pay): without Google Play services no bundle can be synced, so the sync fails
 * with API_NOT_CONNECTED; a test's own call to setSyncedWallet lets one wallet's bundle sync.
 */
public class PayClient {

    private static String syncedWalletId;

    PayClient() {
    }

    /**
     * For tests only: the wallet whose bundle syncs (null for none).
     */
    public static void setSyncedWallet(String walletId) {
        syncedWalletId = walletId;
    }

    public Task<Void> syncBundle(String walletId) {
        return walletId != null && walletId.equals(syncedWalletId) ? Tasks.forResult(null)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
