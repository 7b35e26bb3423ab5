/*
 * Sends payment-related list and statistics requests to the REST service from RetrofitManager and
 * returns the results through listener interfaces. Each method builds a Retrofit Call, enqueues it
 * asynchronously and returns at once. The reply arrives later in a callback object that holds both
 * the success listener and the OnErrorListener. The class keeps no state, so the calls are
 * independent and can run in any order. If getAPIService() yields null, no Call is created,
 * nothing is enqueued and neither listener is ever invoked.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC.ModelOperations.OnErrorListener
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PaymentModelOperations
import ru.velrefen.domain.interactor.PaymentModelOperations.OperationHistoryListener
import ru.velrefen.domain.interactor.PaymentModelOperations.PaymentStatisticsListener
import ru.velrefen.domain.interactor.PaymentModelOperations.PaymentsListener
import ru.velrefen.domain.interactor.PaymentModelOperations.QrPaymentsListener
import ru.velrefen.domain.interactor.PaymentModelOperations.ReceiptsListener
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.PaymentStatistics
import ru.velrefen.domain.models.PersonalAccountReceipt
import ru.velrefen.domain.models.QrPayment
import ru.velrefen.domain.models.TurnoverStatement

class PaymentModel : PaymentModelOperations {

    /***
     * Загрузка списка платежей для конкретного типа услуг
     */
    override fun loadPayments(
        personalAccountId: Long,
        serviceType: String,
        page: Int,
        pageSize: Int,
        paymentsListener: PaymentsListener,
        onErrorListener: OnErrorListener
    ) {
        // The arguments pass straight into the request with no checks, so valid page and pageSize
        // values are whatever the server accepts.
        val call: Call<PageInfo<Payment>>? = RetrofitManager.getAPIService()?.getPayments(personalAccountId, serviceType, page, pageSize)
        call?.enqueue(PaymentModelLoadPaymentsCallback(
            paymentsListener,
            onErrorListener
        ))
    }

    /**
     * Загрузка списка квитанций и оплат (Коммуналка и Билеты)
     */
    override fun loadUtilitiesAndTicketsPayments(
        personalAccountId: Long,
        page: Int,
        pageSize: Int,
        serviceTypes: List<String>,
        paymentsListener: PaymentsListener,
        onErrorListener: OnErrorListener
    ) {
        val call = RetrofitManager.getAPIService()?.getUtilitiesAndTicketsPayments(
            personalAccountId,
            page,
            pageSize,
            serviceTypes
        )
        // This follows the same pattern as loadPayments, but all requested service types go out in
        // one request and a separate callback class handles the reply.
        call?.enqueue(PaymentModelLoadUtilitiesAndTicketsPaymentsCallback(
            paymentsListener,
            onErrorListener
        ))
    }

    /**
     * Загрузка списка qr платежей
     */
    override fun loadQrPayments(
        page: Int,
        pageSize: Int,
        paymentsListener: QrPaymentsListener,
        onErrorListener: OnErrorListener
    ) {
        val call: Call<PageInfo<QrPayment>>? = RetrofitManager.getAPIService()?.getQrPayments(page, pageSize)
        call?.enqueue(PaymentModelLoadQrPaymentsCallback(
            paymentsListener,
            onErrorListener
        ))
    }

    /***
     * Загрузка списка квитанций для конкретного типа услуг
     */
    override fun loadReceipts(
        personalAccountId: Long,
        serviceType: String,
        page: Int,
        pageSize: Int,
        receiptsListener: ReceiptsListener,
        onErrorListener: OnErrorListener
    ) {
        val call: Call<PageInfo<PersonalAccountReceipt>>? = RetrofitManager.getAPIService()?.getReceipts(personalAccountId, serviceType, page, pageSize)
        call?.enqueue(PaymentModelLoadReceiptsCallback(
            receiptsListener,
            onErrorListener
        ))
    }

    /**
     * Statistics are keyed by a configuration item id, not a personal account, and come back as a
     * single object rather than a page.
     */
    override fun loadPaymentStatistics(
        configurationItemId: Long,
        successListener: PaymentStatisticsListener,
        onErrorListener: OnErrorListener
    ) {
        val call: Call<PaymentStatistics>? = RetrofitManager.getAPIService()?.getPaymentStatistics(configurationItemId)
        call?.enqueue(PaymentModelLoadPaymentStatisticsCallback(
            successListener,
            onErrorListener
        ))
    }

    override fun loadOperationHistory(
        personalAccountId: Long,
        debtType: String,
        page: Int,
        operationHistoryListener: OperationHistoryListener,
        onErrorListener: OnErrorListener
    ) {
        // The page size is fixed at 10 here, while the other list loaders take it from the caller.
        // The API expects page, size and then debtType, which is not the order of this method's
        // parameters.
        val call: Call<PageInfo<TurnoverStatement>>? = RetrofitManager.getAPIService()?.
        getOperationHistory(
            personalAccountId,
            page,
            10,
            debtType
        )
        call?.enqueue(object : RetrofitCallback<PageInfo<TurnoverStatement>>() {
            override fun onSuccess(call: Call<PageInfo<TurnoverStatement>>, response: Response<PageInfo<TurnoverStatement>>) {
                // The listener gets the page's results with null entries removed, or null if the
                // body or its results are null. hasMore falls back to false, so a caller stops
                // paging on an empty reply. For example, results [a, null, b] with isHasMore true
                // give [a, b] and true.
                operationHistoryListener.onOperationHistoryLoaded(
                    response.body()?.results?.filterNotNull(),
                    response.body()?.isHasMore ?: false
                )
            }

            override fun onError(responseError: ModelError?) {
                // The error is forwarded unchanged, including a null ModelError.
                onErrorListener.onError(responseError)
            }

        })
    }

}
