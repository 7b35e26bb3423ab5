package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC.ModelOperations.OnErrorListener
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PaymentModelOperations.QrPaymentsListener
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.QrPayment

/**
 * Hands one page to the listener with its hasMore flag. A missing body reads as an empty last page.
 */
class PaymentModelLoadQrPaymentsCallback(
    private val listener: QrPaymentsListener,
    private val onErrorListener: OnErrorListener
) : RetrofitCallback<PageInfo<QrPayment>>() {

    override fun onSuccess(call: Call<PageInfo<QrPayment>>, response: Response<PageInfo<QrPayment>>) {
        listener.onQrPaymentsLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
