/*
 * Retrofit callback for the list of popular services. The list goes to the popular-services
 * listener and errors go unchanged to the error listener.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.Service

class PopularServicesCallback(
    private val popularServicesListener: ServiceModelOperations.PopularServicesListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<List<Service>>() {

    override fun onSuccess(call: Call<List<Service>>, response: Response<List<Service>>) {
        // A missing body becomes an empty list, so the listener never gets null.
        popularServicesListener.onPopularServicesLoaded(response.body() ?: emptyList())
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
