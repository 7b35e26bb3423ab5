/*
 * A singleton fetches registration settings over Retrofit and passes them to an OperationListener.
 * It uses the main API service when RetrofitManager has one. Otherwise it builds a router request
 * from the stored router API key and brand name. The call is enqueued asynchronously: a response
 * body goes to onSuccessOperation, and a missing body or an error goes to onErrorOperation.
 */
package ru.velrefen.modern.domain.data.repository.settings

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.data.ModelError
import ru.velrefen.modern.domain.data.common.OperationListener
import ru.velrefen.modern.domain.data.network.dto.registration.RegistrationSettingsDto
import ru.velrefen.modern.domain.usecase.configuration.AppSettingsManager
import ru.velrefen.modern.domain.usecase.configuration.AppSettingsManagerImpl

object RegistrationSettingsRepositoryImpl : RegistrationSettingsRepository {
    private val appSettings: AppSettingsManager = AppSettingsManagerImpl

    override fun loadRegistrationSettings(operationListener: OperationListener<RegistrationSettingsDto, ModelError>) {
        // Without the main API service, settings are requested through the router API
        val call = if (RetrofitManager.getAPIService() != null) {
            RetrofitManager.getAPIService()!!.modernRegistrationSettings
        } else {
            val apiKey = appSettings.appSettings.routerSettings.apiKey
            val brandName = appSettings.appSettings.brandSettings.brandName
            // If the router API methods are also null, the !! throws before any request is made.
            val apiMethods = RetrofitManager.getRouterAPIMethods()!!
            apiMethods.getModernRouterRegistrationSettings(apiKey, brandName)
        }
        // If the chosen call is null, nothing is enqueued and the listener gets no callback.
        call?.enqueue(object : RetrofitCallback<RegistrationSettingsDto>() {
            override fun onSuccess(call: Call<RegistrationSettingsDto>, response: Response<RegistrationSettingsDto>) {
                if (response.body() != null) {
                    operationListener.onSuccessOperation(response.body()!!)
                } else {
                    // A successful response with no body is still reported as an error, with code
                    // -12.
                    operationListener.onErrorOperation(ModelError("Unknown server error", -12))
                }
            }

            override fun onError(responseError: ModelError) {
                operationListener.onErrorOperation(responseError)
            }
        })
    }
}
