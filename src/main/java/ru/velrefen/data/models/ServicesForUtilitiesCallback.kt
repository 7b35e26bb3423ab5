package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.Service

/**
 * The listener gets the root service of the answer; a response without a body reaches neither
 * listener, as in ServiceModel.getServices.
 */
class ServicesForUtilitiesCallback(
    private val servicesListener: ServiceModelOperations.ServicesListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<Service>() {

    override fun onSuccess(call: Call<Service>, response: Response<Service>) {
        response.body()?.also { servicesListener.onServicesLoaded(it) }
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
