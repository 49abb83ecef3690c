package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in (see Wallet). Once the task completes, the Google Pay sheet is started for a result
 * with the task's outcome: its payment, or the status of its failure. Whoever answers the sheet
 * returns RESULT_OK with that payment, or RESULT_ERROR with that status.
 */
public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;
    public static final String ACTION_RESOLVE = "com.google.android.gms.wallet.ACTION_RESOLVE";
    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.wallet.STATUS_CODE";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> {
            Intent sheet = new Intent(ACTION_RESOLVE);
            if (done.isSuccessful() && done.getResult() instanceof PaymentData) {
                ((PaymentData) done.getResult()).putIntoIntent(sheet);
            } else {
                Exception failure = done.getException();
                putStatusIntoIntent(sheet, failure instanceof ApiException ? ((ApiException) failure).getStatus()
                        : new Status(CommonStatusCodes.INTERNAL_ERROR));
            }
            activity.startActivityForResult(sheet, requestCode);
        });
    }

    public static void putStatusIntoIntent(Intent data, Status status) {
        data.putExtra(EXTRA_STATUS_CODE, status.getStatusCode());
    }

    /**
     * The status in a result intent; INTERNAL_ERROR when it holds none.
     */
    public static Status getStatusFromIntent(Intent data) {
        return new Status(data == null ? CommonStatusCodes.INTERNAL_ERROR
                : data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR));
    }
}
