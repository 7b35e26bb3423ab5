/*
 * Retrofit callback for the payment statistics request. The body goes to the statistics listener
 * and an error goes unchanged to the error listener.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC.ModelOperations.OnErrorListener
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PaymentModelOperations.PaymentStatisticsListener
import ru.velrefen.domain.models.PaymentStatistics

class PaymentModelLoadPaymentStatisticsCallback(
    private val listener: PaymentStatisticsListener,
    private val onErrorListener: OnErrorListener
) : RetrofitCallback<PaymentStatistics>() {

    override fun onSuccess(call: Call<PaymentStatistics>, response: Response<PaymentStatistics>) {
        // Nothing here checks the body, so a response without one reaches the listener as null.
        listener.onPaymentStatisticsLoaded(response.body())
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
