package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC.ModelOperations.OnErrorListener
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PaymentModelOperations.PaymentsListener
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.Payment

/**
 * Hands one page to the listener with its hasMore flag. A missing body reads as an empty last page.
 */
class PaymentModelLoadUtilitiesAndTicketsPaymentsCallback(
    private val listener: PaymentsListener,
    private val onErrorListener: OnErrorListener
) : RetrofitCallback<PageInfo<Payment>>() {

    override fun onSuccess(call: Call<PageInfo<Payment>>, response: Response<PageInfo<Payment>>) {
        listener.onPaymentsLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
