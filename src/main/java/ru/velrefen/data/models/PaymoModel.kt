/*
 * Talks to the payment backend. It asks the commission for a sum, loads the payment widget page
 * and terminal settings, and sends Google Pay payment data. Calls that share a response type share
 * one callback factory at the bottom, so both terminal-settings loaders end in onPaymoKeysLoaded.
 * Every request except the router one goes through getAPIService() and is skipped when that
 * returns null. getUnauthPaymoWidget is the only method that changes shared state: the endpoint
 * held by LocalRepository.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PaymoModelOperations
import ru.velrefen.domain.models.PaymentGooglePay
import ru.velrefen.domain.models.PaymentTerminalCommission
import ru.velrefen.domain.models.PaymoSettingsData
import ru.velrefen.domain.models.UnauthorizedPaymoWidgetUrl

/**
 * Payments through the payment provider: commission, the widget page, terminal keys and Google
 * Pay. Bodies reach the listeners unchanged.
 */
class PaymoModel : PaymoModelOperations {

    /**
     * idTerminal and sum go to the server unchanged. The commission comes back as a Float body,
     * which is null when the body is missing.
     */
    override fun getCommission(
        idTerminal: Long,
        sum: Float,
        listener: PaymoModelOperations.CommissionListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getCommission(idTerminal, sum)?.enqueue(object : RetrofitCallback<Float>() {
            override fun onSuccess(call: Call<Float>, response: Response<Float>) {
                listener.onCommissionLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * The listener gets the widget page (HTML) the server answers with.
     */
    override fun getPaymoWidget(
        paymoData: PaymoSettingsData,
        listener: PaymoModelOperations.PaymoWidgetListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // getPaymoWidget and getUnauthPaymoWidget send the same request with the same callback.
        // They differ only in the endpoint change that the latter makes first.
        RetrofitManager.getAPIService()?.getPaymoWidget(paymoData)?.enqueue(paymoWidgetCallback(listener, onErrorListener))
    }

    /**
     * Used without a signed-in tenant: the widget is asked from the instance the router named, so
     * that instance becomes the endpoint first.
     */
    override fun getUnauthPaymoWidget(
        instance: String,
        paymoData: PaymoSettingsData,
        listener: PaymoModelOperations.PaymoWidgetListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The endpoint is set before getAPIService() runs on the next line, so the order matters.
        // Nothing here restores the previous endpoint afterwards.
        LocalRepository.getInstance().setEndpoint(instance)
        RetrofitManager.getAPIService()?.getPaymoWidget(paymoData)?.enqueue(paymoWidgetCallback(listener, onErrorListener))
    }

    override fun loadRepairTerminalSettings(
        id: Long,
        listener: PaymoModelOperations.PaymoKeysListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The two terminal-settings loaders differ only in which API method receives the id, and
        // both answers reach onPaymoKeysLoaded.
        RetrofitManager.getAPIService()?.getRepairPaymoInfo(id)?.enqueue(paymoKeysCallback(listener, onErrorListener))
    }

    override fun loadTerminalSettings(
        id: Long,
        listener: PaymoModelOperations.PaymoKeysListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getHCSPaymoInfo(id)?.enqueue(paymoKeysCallback(listener, onErrorListener))
    }

    /**
     * instance is the router's secret key, sent as the Secret-Key header.
     */
    override fun getUnauthorizedPaymoWidgetUrl(
        instance: String,
        listener: PaymoModelOperations.UnauthorizedPaymoKeysListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // getRouterAPIMethods() is called without a safe call, so unlike the other methods this
        // request is sent every time the method runs.
        RetrofitManager.getRouterAPIMethods().getUnauthorizedPaymoWidgetUrl(instance)
            .enqueue(object : RetrofitCallback<UnauthorizedPaymoWidgetUrl>() {
                override fun onSuccess(call: Call<UnauthorizedPaymoWidgetUrl>, response: Response<UnauthorizedPaymoWidgetUrl>) {
                    listener.onPaymoWidgetUrlLoaded(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * paymentGooglePay and nonTokenizedGooglePayCallback post the same settings data to two
     * different API methods and hand both answers to onPaymentGooglePay.
     */
    override fun paymentGooglePay(
        paymoData: PaymoSettingsData,
        listener: PaymoModelOperations.GooglePayListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.googlePay(paymoData)?.enqueue(googlePayCallback(listener, onErrorListener))
    }

    override fun nonTokenizedGooglePayCallback(
        paymoData: PaymoSettingsData,
        listener: PaymoModelOperations.GooglePayListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.googlePayNonTokenizedCardCallback(paymoData)
            ?.enqueue(googlePayCallback(listener, onErrorListener))
    }

    private fun paymoWidgetCallback(
        listener: PaymoModelOperations.PaymoWidgetListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = object : RetrofitCallback<ResponseBody>() {
        override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // string() reads the whole widget body into memory as text and closes it. A missing
            // body gives the listener null.
            listener.onPaymoWidgetLoaded(response.body()?.string())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun paymoKeysCallback(
        listener: PaymoModelOperations.PaymoKeysListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<PaymentTerminalCommission> = object : RetrofitCallback<PaymentTerminalCommission>() {
        override fun onSuccess(call: Call<PaymentTerminalCommission>, response: Response<PaymentTerminalCommission>) {
            // The terminal settings body is handed over as is and may be null.
            listener.onPaymoKeysLoaded(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun googlePayCallback(
        listener: PaymoModelOperations.GooglePayListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<PaymentGooglePay> = object : RetrofitCallback<PaymentGooglePay>() {
        override fun onSuccess(call: Call<PaymentGooglePay>, response: Response<PaymentGooglePay>) {
            // The Google Pay answer is handed over as is and may be null.
            listener.onPaymentGooglePay(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }
}
