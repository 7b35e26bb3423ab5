/*
 * Sends a service search for one configuration item to the API. The found list goes to a listener
 * and failures go to an error listener. search itself returns nothing.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.models.Service

/**
 * Searches the services offered at one address (configuration item).
 */
class ServicesSearchModel {

    fun interface ServicesFoundListener {
        fun onServicesFound(services: List<Service>?)
    }

    fun search(
        itemId: Long,
        query: String,
        listener: ServicesFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // If getAPIService() or searchServices returns null, the safe calls stop here. No request
        // is queued and neither listener is ever called.
        RetrofitManager.getAPIService()?.searchServices(itemId, query)?.enqueue(object : RetrofitCallback<List<Service>>() {
            override fun onSuccess(call: Call<List<Service>>, response: Response<List<Service>>) {
                // The body is passed on unchanged, so the listener can receive null when the
                // response has no body.
                listener.onServicesFound(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }
}
