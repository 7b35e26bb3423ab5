package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.Service

/**
 * A system service is a full service card, so its dynamic fields are processed before the listener
 * gets it, as in ServiceModel.getServiceFullInfo.
 */
class SystemServiceInfoCallback(
    private val serviceListener: ServiceModelOperations.ServiceListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<Service>() {

    override fun onSuccess(call: Call<Service>, response: Response<Service>) {
        response.body()?.also {
            it.processDynamicFields()
            serviceListener.onServiceLoaded(it)
        }
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
