/*
 * A Retrofit callback for sending a review. The response body is ignored. Success only tells the
 * optional review listener that the review was sent, and any ModelError goes to the error
 * listener.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations

class SendReviewCallback(
    private val sendReviewListener: ServiceModelOperations.SendReviewListener?,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<ResponseBody>() {

    override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The review listener is nullable. A caller that passes null still has errors reported but
        // gets no success notice.
        sendReviewListener?.onReviewSent()
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
