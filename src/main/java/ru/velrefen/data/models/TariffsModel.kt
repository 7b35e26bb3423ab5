/*
 * Loads tariff data from the server: the list of tariffs, the extra description of one tariff head
 * and the details of one payment. Each method takes the API service from RetrofitManager and
 * enqueues the call. A response with a body is passed to the matching listener, and a ModelError
 * goes to the error listener. The description call uses a named callback that also receives the
 * item list and the head info.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.APIMethods
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.TariffModelOperations
import ru.velrefen.domain.models.DetailPayment
import ru.velrefen.domain.models.Tariff
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo

class TariffsModel : TariffModelOperations {

    // получение тарифов
    override fun loadTariffs(tariffsListener: TariffModelOperations.TariffsListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        val retrofitServices: APIMethods = RetrofitManager.getAPIService()

        retrofitServices.getTariffs().enqueue(object : RetrofitCallback<List<Tariff>>() {
            override fun onSuccess(call: Call<List<Tariff>>?, response: Response<List<Tariff>>?) {
                // A successful response with no body calls neither listener.
                response?.body()?.also {
                    tariffsListener.onTariffsLoaded(it)
                }
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    // загрузка дополнительной инфы по тарифам
    override fun loadTariffDescription(dataInfo: HeadServiceInfo?, items: MutableList<Any?>, tariffsDescriptionListener: TariffModelOperations.TariffDescriptionListener,
                                       onErrorListener: MVC.ModelOperations.OnErrorListener) {
        val retrofitServices: APIMethods =RetrofitManager.getAPIService()

        // dataInfo must not be null, because the !! throws before any request is sent. Only its
        // idHead goes to the server. The full dataInfo and the mutable items list go to
        // TariffDescriptionCallback for use when the response arrives.
        retrofitServices.getTariffDescription(dataInfo!!.idHead)
                .enqueue(TariffDescriptionCallback(items, dataInfo, tariffsDescriptionListener, onErrorListener))
    }

    // загрузка детальной информации о платеже
    override fun loadDetailsPayment(number: Long, date: String, dataDetailsPaymentList: List<Any?>,
                                    detailsPaymentListener: TariffModelOperations.DetailsPaymentListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        val retrofitServices: APIMethods = RetrofitManager.getAPIService()

        // The payment is identified by its number together with the date string, and both are
        // passed to the server as given.
        retrofitServices.getDetailPayment(number, date)
                .enqueue(object : RetrofitCallback<DetailPayment>() {
                    override fun onSuccess(call: Call<DetailPayment>?, response: Response<DetailPayment>?) {
                        response?.body()?.also {
                            // The DetailPayment body is handed to the listener as received,
                            // without further processing.
                            detailsPaymentListener.onDetailsPaymentLoaded(it)
                        }
                    }

                    override fun onError(responseError: ModelError) {
                        onErrorListener.onError(responseError)
                    }
                })
    }
}
