/*
 * UserModel carries out user-profile operations by sending asynchronous Retrofit requests to the
 * API service from RetrofitManager and reporting each outcome to listeners the caller supplies.
 * Each method gets the service, builds a request from its arguments or from fields of a User, and
 * enqueues it with an anonymous RetrofitCallback. On success the callback either passes the
 * response body on or only signals completion, and every error goes to the OnErrorListener. The
 * class keeps no state between calls, so calls may come in any order.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.UserModelOperations
import ru.velrefen.domain.models.Document
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.VerificationData
import ru.velrefen.domain.models.request.EmailRequest
import ru.velrefen.domain.models.request.EsiaAuthRequest
import ru.velrefen.domain.models.request.UpdateUserNameRequest
import ru.velrefen.domain.models.user.DeviceAddress
import ru.velrefen.domain.models.user.User
import ru.velrefen.domain.models.user.UserInfo
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.modern.domain.data.network.dto.request.UpdatePhoneRequest

/**
 * Every method fetches the API service anew on each call, and results arrive only through the
 * listeners, never as return values.
 */
class UserModel : UserModelOperations {

    override fun getUserInfo(
        onSuccess: UserModelOperations.UserInfoListener,
        onError: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // The user property supplies the call for the current user's info, and the body is passed
        // on as is, so onUserInfoLoaded gets null when the response has no body.
        apiService.user.enqueue(object : RetrofitCallback<UserInfo>() {
            override fun onSuccess(call: Call<UserInfo>?, response: Response<UserInfo>?) {
                onSuccess.onUserInfoLoaded(response?.body())
            }

            // This override takes a nullable error and forwards it unchanged, so onError may
            // receive null.
            override fun onError(responseError: ModelError?) =
                onError.onError(responseError)
        })
    }

    override fun saveUserInfo(
        id: Long,
        deviceAddress: DeviceAddress,
        saveInfoListener: UserModelOperations.SaveInfoListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // These safe calls mean that when the service or the returned call is null, nothing is
        // enqueued and neither listener is ever called.
        apiService?.saveUserInfo(id, deviceAddress)?.enqueue(object : RetrofitCallback<User>() {
            override fun onSuccess(call: Call<User>?, response: Response<User>?) {
                // The saved User comes from the response body, which may be null.
                saveInfoListener.onInfoSaved(response?.body())
            }

            override fun onError(responseError: ModelError) =
                onErrorListener.onError(responseError)
        })
    }

    override fun updateUserName(
        user: User,
        listener: UserModelOperations.ActionSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // The request takes only the first, middle and last names of the given user, and the
        // response body is ignored on success.
        apiService?.updateUserName(
            UpdateUserNameRequest(
                user.firstName,
                user.middleName, user.lastName
            )
        )?.enqueue(object : RetrofitCallback<ResponseBody>() {
            override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) =
                listener.onSuccessed()

            override fun onError(responseError: ModelError) =
                onErrorListener.onError(responseError)
        })
    }

    override fun updatePhone(
        phone: String,
        confirmType: CodeConfirmationType,
        listener: UserModelOperations.ActionSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Unlike the safe-call methods, this one throws NullPointerException right away if the
        // service is null, before any listener can run.
        RetrofitManager.getAPIService()!!.updatePhone(UpdatePhoneRequest(phone, confirmType))
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) =
                    listener.onSuccessed()

                override fun onError(responseError: ModelError) =
                    onErrorListener.onError(responseError)
            })

    }

    override fun updateEmail(
        email: String,
        listener: UserModelOperations.ActionSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Here !! is applied to the stored service, so a null service fails at the call site and
        // not through onErrorListener.
        val apiService = RetrofitManager.getAPIService()

        apiService!!.updateEmail(EmailRequest(email))
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) =
                    listener.onSuccessed()

                override fun onError(responseError: ModelError) =
                    onErrorListener.onError(responseError)
            })
    }

    override fun cancelUnapprovedEmail(
        user: User,
        listener: UserModelOperations.ActionSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // The address sent is the user's pending, unconfirmed email. If newNotConfirmedEmail is
        // null, the !! throws before any request is made, so callers must check it first.
        apiService!!.cancelUpdateEmail(EmailRequest(user.newNotConfirmedEmail!!))
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) =
                    listener.onSuccessed()

                override fun onError(responseError: ModelError) =
                    onErrorListener.onError(responseError)
            })
    }

    override fun getUserFiles(
        page: Int,
        size: Int,
        userFilesListener: UserModelOperations.UserFilesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // The first argument is always null here, and page and size are passed through without a
        // check.
        apiService!!.getUserFiles(null, page, size).enqueue(object : RetrofitCallback<PageInfo<Document>>() {
            override fun onSuccess(call: Call<PageInfo<Document>>?, response: Response<PageInfo<Document>>?) {
                // Both body reads use !!, so a successful response with no body throws inside this
                // callback instead of reaching onErrorListener. For example, a body with three
                // results and isHasMore false gives the listener that list of three and false.
                userFilesListener.onUserFilesLoaded(
                    response?.body()!!.results, response.body()!!.isHasMore
                )
            }

            override fun onError(responseError: ModelError) =
                onErrorListener.onError(responseError)
        })
    }

    override fun autoVerification(
        verificationData: VerificationData,
        verificationListener: UserModelOperations.VerificationListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val apiService = RetrofitManager.getAPIService()

        // The verification data is forwarded unchanged, and the listener only learns that the
        // check finished, not its result.
        apiService!!.autoVerification(verificationData)
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) =
                    verificationListener.onVerificationChecked()

                override fun onError(responseError: ModelError) =
                    onErrorListener.onError(responseError)
            })
    }

    override fun deleteProfile(
        deleteProfileListener: UserModelOperations.OnDeleteProfileListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // If the service or the call is null, the chain stops here with no request and no
        // callback, so the caller gets no notice of deletion or of failure.
        RetrofitManager.getAPIService()?.deleteProfile()?.enqueue(
            object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    // Success is signalled without reading the response body.
                    deleteProfileListener.onDeleteProfile()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            }
        )
    }

    override fun bindEsia(
        code: String,
        redirectedUrl: String,
        onEsiaBindListener: UserModelOperations.OnEsiaBindListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The authorization code and redirect URL go into EsiaAuthRequest in that order, and the
        // same null-service rule as deleteProfile applies.
        RetrofitManager.getAPIService()?.bindEsia(EsiaAuthRequest(code, redirectedUrl))?.enqueue(
            object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    onEsiaBindListener.onBindListener()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            }
        )
    }

    override fun unbindEsia(
        onEsiaUnBindListener: UserModelOperations.OnEsiaUnBindListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // This request carries no body, and the same null-service rule as in bindEsia applies.
        RetrofitManager.getAPIService()?.unbindEsia()?.enqueue(
            object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    // Only completion is reported, and the response content is not read.
                    onEsiaUnBindListener.onUnbindListener()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            }
        )
    }

}
