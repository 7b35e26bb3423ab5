/*
 * Reads and writes meters (called counters here) through the REST API. It submits readings, lists
 * meters and configuration items, pages through a meter's past values, and creates, edits and
 * deletes meters. Each method enqueues an asynchronous Retrofit call and returns immediately;
 * results reach the given listener through RetrofitCallback, and failures are forwarded as
 * ModelError to the error listener. getMeters is the only method that changes the data before
 * handing it on: it overlays meter names stored locally through SharedPreferencesHelper onto the
 * meters the server returns.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.data.SharedPreferencesHelper
import ru.velrefen.domain.interactor.CounterModelOperations
import ru.velrefen.domain.models.EditCounterData
import ru.velrefen.domain.models.NewCounterData
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.meters.ConfigurationItemList
import ru.velrefen.domain.models.meters.Meter
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterNewValue
import ru.velrefen.domain.models.meters.MeterValue

class CounterModel : CounterModelOperations {
    override fun storeMeterValues(
        meterId: Long?,
        newValue: MeterNewValue,
        checkValuesRestrictions: Boolean,
        setCounterDataListener: CounterModelOperations.SetCounterDataListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // meterId may be null and is passed on as is, together with checkValuesRestrictions. A
        // null API service means no request and no callback. On success the body is dropped and
        // only onSetData is called.
        val call = RetrofitManager.getAPIService()
            ?.sendMeterValues(meterId, checkValuesRestrictions, newValue)
        call?.enqueue(object : RetrofitCallback<ResponseBody>() {
            override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                setCounterDataListener.onSetData()
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getMeters(
        itemId: Long,
        meterTypes: List<String>,
        metersListener: CounterModelOperations.MetersListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val call = RetrofitManager.getAPIService()?.getMeters(itemId, meterTypes)
        call?.enqueue(object : RetrofitCallback<List<MeterInfo>>() {
            override fun onSuccess(
                call: Call<List<MeterInfo>>,
                response: Response<List<MeterInfo>>
            ) {
                // The stored names are read when the response arrives, not when the request
                // starts, so a rename saved while the call is in flight is still applied.
                val metersNewNames = SharedPreferencesHelper.getMeterNewNameList()
                // filterNotNull drops null entries from the server list; a missing body stays null
                // and reaches the listener as null.
                val metersInfo = response.body()?.filterNotNull()
                // Apply meter names that were changed locally
                if (metersNewNames != null && metersInfo != null) {
                    // Every stored entry is checked against every meter, so with m meters and n
                    // stored names this makes m×n comparisons. If several entries share an id, the
                    // last one in the stored list wins: stored ids [5, 5] with names A then B
                    // leave meter 5 named B.
                    for (meterInfo in metersInfo) {
                        for (meterNewNames in metersNewNames) {
                            if (meterInfo.meter.id == meterNewNames.id) {
                                meterInfo.meter.changedName = meterNewNames.changedName
                            }
                        }
                    }
                }
                // Meters without a stored name keep whatever changedName the parsed response gave
                // them.
                metersListener.onMetersLoaded(metersInfo)
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getConfigurationItemList(
        listener: CounterModelOperations.ConfigurationItemListListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val call = RetrofitManager.getAPIService()?.getConfigurationItemList()
        call?.enqueue(object : RetrofitCallback<ConfigurationItemList>() {
            override fun onSuccess(call: Call<ConfigurationItemList>, response: Response<ConfigurationItemList>) {
                listener.onListLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getCounterValues(
        counterId: Long,
        page: Int,
        size: Int,
        counterDataListener: CounterModelOperations.CounterDataListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getMeterValueList(counterId, page, size)
            ?.enqueue(object : RetrofitCallback<PageInfo<MeterValue>>() {
                override fun onSuccess(
                    call: Call<PageInfo<MeterValue>>,
                    response: Response<PageInfo<MeterValue>>
                ) {
                    // The hasMore flag is read from the page body. When the body is null, the
                    // listener gets null and false, so a missing body is treated as the last page.
                    counterDataListener.onDataLoaded(response.body(), response.body()?.isHasMore ?: false)
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * Success hands over the Meter the server returns for the new counter, which may be null if
     * the response has no body.
     */
    override fun createCounter(
        data: NewCounterData,
        createCounterListener: CounterModelOperations.CreateCounterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.createNewCounter(data)
            ?.enqueue(object : RetrofitCallback<Meter>() {
                override fun onSuccess(call: Call<Meter>, response: Response<Meter>) {
                    createCounterListener.onCounterCreated(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun editCounter(
        id: Long,
        data: EditCounterData,
        updateCounterListener: CounterModelOperations.UpdateCounterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.editCounter(id, data)
            ?.enqueue(object : RetrofitCallback<Meter>() {
                override fun onSuccess(call: Call<Meter>, response: Response<Meter>) {
                    updateCounterListener.onCounterUpdated(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * This overload takes NewCounterData instead of EditCounterData; both call the API's
     * editCounter with the same id and report the returned Meter through onCounterUpdated. This
     * one asserts that the API service is non-null and throws if it is not, whereas the overload
     * above skips the request.
     */
    override fun editCounter(
        id: Long,
        data: NewCounterData,
        updateCounterListener: CounterModelOperations.UpdateCounterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()!!
            .editCounter(id, data)
            .enqueue(object : RetrofitCallback<Meter>() {
                override fun onSuccess(call: Call<Meter>, response: Response<Meter>) {
                    updateCounterListener.onCounterUpdated(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun deleteCounter(
        id: Long,
        deleteCounterListener: CounterModelOperations.DeleteCounterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Deletion passes no data to the listener; any body the server sends is discarded once
        // onSuccess is reached.
        RetrofitManager.getAPIService()!!
            .deleteCounter(id)
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    deleteCounterListener.onCounterDeleted()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }
}
