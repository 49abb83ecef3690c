package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in (see Wallet). Without Google Pay on the device both calls fail with
 * API_NOT_CONNECTED; a test's own call to setAnswers makes it ready and hands back its payment.
 */
public class PaymentsClient {

    private static boolean readyToPay;
    private static PaymentData paymentData;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /**
     * For tests only: whether the device is ready to pay, and the payment the user then makes.
     */
    public static void setAnswers(boolean ready, PaymentData payment) {
        readyToPay = ready;
        paymentData = payment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return readyToPay ? Tasks.forResult(true) : notConnected();
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return readyToPay && paymentData != null ? Tasks.forResult(paymentData) : notConnected();
    }

    private <T> Task<T> notConnected() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Google Pay is not available (environment " + environment + ")")));
    }
}
