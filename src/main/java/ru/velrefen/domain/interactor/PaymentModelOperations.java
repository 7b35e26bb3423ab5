/*
 * Loads a personal account's payments, receipts and operation history page by page. It also loads
 * paged QR payments and the payment statistics of a configuration item. Every paged result reaches
 * its listener with a hasMore flag, errors go to OnErrorListener, and nothing is returned
 * directly.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.PaymentStatistics;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.QrPayment;
import ru.velrefen.domain.models.TurnoverStatement;

public interface PaymentModelOperations extends MVC.ModelOperations {

    interface PaymentsListener {
        void onPaymentsLoaded(List<Payment> payments, boolean hasMore);
    }

    /**
     * Takes one serviceType string per call. The next method takes a list of types instead.
     */
    void loadPayments(long personalAccountId, String serviceType, int page, int pageSize,
                      PaymentsListener listener, OnErrorListener errorListener);

    /**
     * Note the parameter order: page and pageSize come before the list of service types, unlike
     * loadPayments, where serviceType comes first.
     */
    void loadUtilitiesAndTicketsPayments(long personalAccountId, int page, int pageSize, List<String> serviceTypes,
                                         PaymentsListener listener, OnErrorListener errorListener);

    interface QrPaymentsListener {
        void onQrPaymentsLoaded(List<QrPayment> payments, boolean hasMore);
    }

    /**
     * QR payments take no account id, only page and pageSize.
     */
    void loadQrPayments(int page, int pageSize, QrPaymentsListener listener, OnErrorListener errorListener);

    interface ReceiptsListener {
        void onReceiptsLoaded(List<PersonalAccountReceipt> receipts, boolean hasMore);
    }

    void loadReceipts(long personalAccountId, String serviceType, int page, int pageSize,
                      ReceiptsListener listener, OnErrorListener errorListener);

    interface PaymentStatisticsListener {
        void onPaymentStatisticsLoaded(PaymentStatistics paymentStatistics);
    }

    /**
     * Statistics are keyed by a configuration item id, not a personal account id.
     */
    void loadPaymentStatistics(long configurationItemId, PaymentStatisticsListener listener, OnErrorListener errorListener);

    interface OperationHistoryListener {
        void onOperationHistoryLoaded(List<TurnoverStatement> operations, boolean hasMore);
    }

    /**
     * There is no page size here, only page. debtType is passed as a plain string.
     */
    void loadOperationHistory(long personalAccountId, String debtType, int page,
                              OperationHistoryListener listener, OnErrorListener errorListener);
}
