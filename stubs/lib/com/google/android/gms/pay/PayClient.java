package com.google.android.gms.pay;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in (see Pay): without Google Play services no bundle can be synced, so the sync fails
 * with API_NOT_CONNECTED.
 */
public class PayClient {

    PayClient() {
    }

    public Task<Void> syncBundle(String walletId) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
