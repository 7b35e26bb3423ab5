/*
 * Changes how receipts for a personal account are delivered and resends the confirmation letter.
 * Unlike the other models it takes Kotlin functions instead of listener objects. Each method still
 * enqueues one request whose result calls one of its two functions.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PersonalProfileModelOperations
import ru.velrefen.domain.models.PersonalAccount
import ru.velrefen.domain.models.request.EmailRequest
import ru.velrefen.domain.models.request.SetReceiveTypeForReceiptsRequest

/**
 * Receipt delivery of a personal account: paper or e-mail, and the confirmation letter.
 */
class PersonalProfileModel : PersonalProfileModelOperations {

    /**
     * onSuccess is called with no arguments, so whatever the body holds is not passed on.
     */
    override fun resendEmailForReceipts(
        personalAccountId: Long,
        email: String,
        onSuccess: () -> Unit,
        onError: (ModelError) -> Unit
    ) {
        RetrofitManager.getAPIService()?.resendEmailForReceipts(personalAccountId, EmailRequest(email))
            ?.enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) = onSuccess.invoke()

                override fun onError(responseError: ModelError) = onError.invoke(responseError)
            })
    }

    override fun setReceiveTypeForReceipts(
        personalAccountId: Long,
        isReceiveByMail: Boolean,
        receiptsEmail: String?,
        onSuccess: (PersonalAccount) -> Unit,
        onError: (ModelError) -> Unit
    ) {
        // receiptsEmail may be null and is passed on unchanged next to the flag. Both functions go
        // to PersonalProfileModelSetReceiveTypeForReceiptsCallback, which handles the result.
        RetrofitManager.getAPIService()
            ?.setReceiveTypeForReceipts(personalAccountId, SetReceiveTypeForReceiptsRequest(isReceiveByMail, receiptsEmail))
            ?.enqueue(PersonalProfileModelSetReceiveTypeForReceiptsCallback(onSuccess, onError))
    }
}
