/*
 * Sends start, stop and e-mail change requests for an auto payment. All three use one callback
 * factory, which hands the returned AutoPayment to the listener or the ModelError to the error
 * listener. Nothing is kept between calls.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.AutoPaymentModelOperations
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.AutoPaymentStartStopRequest
import ru.velrefen.domain.models.request.SetAutoPaymentEmail

/**
 * Turns an auto payment on or off and changes its e-mail. Each call answers with the auto payment
 * as the server now holds it.
 */
class AutoPaymentModel : AutoPaymentModelOperations {

    override fun start(
        request: AutoPaymentStartStopRequest,
        listener: AutoPaymentModelOperations.AutoPaymentListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // If getAPIService returns null, the safe calls skip the request. Then neither listener is
        // called.
        RetrofitManager.getAPIService()?.startAutoPayment(request)?.enqueue(autoPaymentCallback(listener, onErrorListener))
    }

    override fun stop(
        request: AutoPaymentStartStopRequest,
        listener: AutoPaymentModelOperations.AutoPaymentListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.stopAutoPayment(request)?.enqueue(autoPaymentCallback(listener, onErrorListener))
    }

    override fun setEmailAutoPayment(
        autoPaymentId: Int,
        email: String,
        listener: AutoPaymentModelOperations.AutoPaymentListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Builds the request body from the id and the e-mail address.
        RetrofitManager.getAPIService()?.setAutoPaymentEmail(SetAutoPaymentEmail(autoPaymentId, email))
            ?.enqueue(autoPaymentCallback(listener, onErrorListener))
    }

    /**
     * Builds a new callback per request, bound to that call's two listeners.
     */
    private fun autoPaymentCallback(
        listener: AutoPaymentModelOperations.AutoPaymentListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<AutoPayment> = object : RetrofitCallback<AutoPayment>() {
        override fun onSuccess(call: Call<AutoPayment>, response: Response<AutoPayment>) {
            // The body is handed over as is, so the listener can receive null.
            listener.onAutoPaymentLoaded(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }
}
