/*
 * Changes a shared adapter list in place when a tariff's details arrive, then hands that same list
 * to the listener. Errors pass to the error listener untouched.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.TariffModelOperations
import ru.velrefen.domain.models.Tariff
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo
import ru.velrefen.domain.models.adapter_items.TariffDescription

/**
 * Opens a tariff row: its description goes right after the row in items, and the row is marked
 * expanded (PaymentsController.removeTariffDescription undoes both).
 */
class TariffDescriptionCallback(
    private val items: MutableList<Any?>,
    private val dataInfo: HeadServiceInfo,
    private val listener: TariffModelOperations.TariffDescriptionListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<Tariff>() {

    override fun onSuccess(call: Call<Tariff>, response: Response<Tariff>) {
        // indexOf finds the first element equal to dataInfo. If it is gone (index -1), nothing is
        // inserted or marked, but the listener below is still called.
        val index = items.indexOf(dataInfo)
        if (index >= 0) {
            // A missing body still inserts a row, with a null description. For example, a header
            // at index 2 puts the description at 3 and shifts later rows down by one.
            items.add(index + 1, TariffDescription(response.body()?.description))
            dataInfo.isExpanded = true
        }
        listener.onTariffDescriptionLoaded(items)
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
