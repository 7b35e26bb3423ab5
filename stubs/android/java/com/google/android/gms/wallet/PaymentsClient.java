// Stand-in for Google Pay (play-services-wallet is not served here): the client answers "not ready" and pays nothing.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Google Pay is not available here: {@link #isReadyToPay} completes with false and
 * {@link #loadPaymentData} fails, so no payment is ever made through it. Only test code may set
 * {@link #testPaymentDataJson}: while it holds a PaymentData JSON, the client reports ready and
 * hands back that token payment.
 */
public class PaymentsClient {

    /** Set only from test code; null (the default) keeps Google Pay unavailable. */
    public static volatile String testPaymentDataJson = null;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testPaymentDataJson != null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String paymentDataJson = testPaymentDataJson;
        if (paymentDataJson == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
        }
        return Tasks.forResult(PaymentData.fromJson(paymentDataJson));
    }
}
