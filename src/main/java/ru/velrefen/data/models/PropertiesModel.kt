/*
 * Reads backend settings one request at a time: general properties, file parameters, the app link,
 * the company's payment details and its legal name. The five methods keep no state and do not
 * depend on each other, so a caller can run them in any order or at the same time. Each result
 * reaches only the listener passed in with that call.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.PropertiesModelOperations
import ru.velrefen.domain.models.AppLink
import ru.velrefen.domain.models.CompanyPaymentInfo
import ru.velrefen.domain.models.FileParams
import ru.velrefen.domain.models.LegalName
import ru.velrefen.domain.models.Properties

/**
 * Settings of the instance backend. Each method sends one request and hands the body, unchanged,
 * to its listener. With no API service nothing is sent and no listener is called.
 */
class PropertiesModel : PropertiesModelOperations {

    override fun getProperties(
        listener: PropertiesModelOperations.PropertiesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // A response without a body reaches onPropertiesLoaded as null rather than as an error.
        RetrofitManager.getAPIService()?.getProperties()?.enqueue(object : RetrofitCallback<Properties>() {
            override fun onSuccess(call: Call<Properties>, response: Response<Properties>) {
                listener.onPropertiesLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getFileParams(
        listener: PropertiesModelOperations.FileParamsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // File parameters come back as one object with no paging, handed over unchanged.
        RetrofitManager.getAPIService()?.getFileParams()?.enqueue(object : RetrofitCallback<FileParams>() {
            override fun onSuccess(call: Call<FileParams>, response: Response<FileParams>) {
                listener.onFileParamsLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getAppLink(
        listener: PropertiesModelOperations.AppLinkListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getAppLink()?.enqueue(object : RetrofitCallback<AppLink>() {
            override fun onSuccess(call: Call<AppLink>, response: Response<AppLink>) {
                listener.onAppLinkLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getCompanyPaymentInfo(
        listener: PropertiesModelOperations.CompanyPaymentInfoListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Payment details come back as one CompanyPaymentInfo object, handed over unchanged or as
        // null without a body.
        RetrofitManager.getAPIService()?.getCompanyPaymentInfo()?.enqueue(object : RetrofitCallback<CompanyPaymentInfo>() {
            override fun onSuccess(call: Call<CompanyPaymentInfo>, response: Response<CompanyPaymentInfo>) {
                listener.onCompanyPaymentInfoLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Unlike the other four methods, this one unwraps the body. Only its name reaches the
     * listener, and a missing body or a missing name both give null.
     */
    override fun loadLegalName(
        listener: PropertiesModelOperations.LegalNameListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getLegalName()?.enqueue(object : RetrofitCallback<LegalName>() {
            override fun onSuccess(call: Call<LegalName>, response: Response<LegalName>) {
                listener.onLegalNameLoaded(response.body()?.name)
            }

            // Errors from any of these calls go to onErrorListener as the ModelError passed to
            // onError, and the success listener is then not called.
            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }
}
