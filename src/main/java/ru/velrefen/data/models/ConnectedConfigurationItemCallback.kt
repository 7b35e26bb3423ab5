package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.ConfigurationItem

/**
 * The listener gets the first address the service is offered at, or null when there is none.
 */
class ConnectedConfigurationItemCallback(
    private val listener: ServiceModelOperations.ConnectedConfigurationItemListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<ConfigurationItem>() {

    override fun onSuccess(call: Call<ConfigurationItem>, response: Response<ConfigurationItem>) {
        listener.onConnectedConfigurationItemLoaded(response.body())
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
