/*
 * Creates a pass request in two steps. First FilesHelper turns the photos of the request's dynamic
 * fields into multipart parts. Only when it reports them loaded does the request go to the API
 * together with those parts. A failure in either step goes to the same onErrorListener, and
 * success hands the created request to the listener.
 */
package ru.velrefen.data.models

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.KppRequestModelOperations
import ru.velrefen.domain.models.NewKppRequestModel
import ru.velrefen.domain.models.NewKppRequestServerModel
import ru.velrefen.domain.models.Request
import ru.velrefen.helpers.FilesHelper

/**
 * Pass (KPP) requests: guests, cars and visit dates.
 */
class KppRequestModel : KppRequestModelOperations {

    /**
     * The images of the dynamic fields are read on background tasks and sent as parts "files";
     * the request itself goes as the part "ticket".
     */
    override fun createRequest(
        requestModel: NewKppRequestModel,
        listener: KppRequestModelOperations.KppRequestListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Fields without a photo, and photos without a uri, are dropped, and a request with no
        // dynamic fields gives an empty list. Example: three fields, one of which has a photo with
        // a uri, give one file.
        val fieldFiles = requestModel.requestDynamicFields.orEmpty()
            .mapNotNull { it.attachedPhotoFile }
            .filter { it.uri != null }
        FilesHelper.uploadFiles(fieldFiles, "files", object : FilesHelper.UploadMultipartListener {
            override fun onLoaded(files: List<MultipartBody.Part?>) {
                // Parts that came back null are left out before sending, and with no API service
                // at this point nothing is sent and neither listener is called.
                RetrofitManager.getAPIService()
                    ?.createKppRequest(files.filterNotNull(), NewKppRequestServerModel(requestModel))
                    ?.enqueue(object : RetrofitCallback<Request>() {
                        override fun onSuccess(call: Call<Request>, response: Response<Request>) {
                            listener.onRequestCreated(response.body())
                        }

                        override fun onError(responseError: ModelError) {
                            onErrorListener.onError(responseError)
                        }
                    })
            }
        }, onErrorListener)
    }
}
