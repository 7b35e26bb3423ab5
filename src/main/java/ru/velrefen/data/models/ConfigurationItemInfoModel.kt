/*
 * Fetches configuration items, their details and account debts from the REST API, and changes a
 * personal account's receive-receipt-by-mail setting. Every method builds a Retrofit call from
 * RetrofitManager's API service, enqueues it asynchronously and returns at once. The result
 * arrives later through a RetrofitCallback, which hands the response body to the method's success
 * listener or passes a ModelError to the error listener. No state is kept between calls, so the
 * methods can be called in any order.
 */
package ru.velrefen.data.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations
import ru.velrefen.domain.models.AccountPaymentStatus
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.ConfigurationItems
import ru.velrefen.domain.models.ConfigurationItemsList
import ru.velrefen.domain.models.ReceiveReceiptByMailData

class ConfigurationItemInfoModel : ConfigurationItemInfoModelOperations {
    override fun loadConfigurationItemsList(
        successListener: ConfigurationItemInfoModelOperations.ConfigurationItemsListListener,
        errorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // getAPIService may return null; the safe calls then skip the request entirely, so neither
        // listener is invoked and the caller gets no answer.
        val call = RetrofitManager.getAPIService()?.getConfigurationItemsList()
        call?.enqueue(object : RetrofitCallback<ConfigurationItemsList>() {
            override fun onSuccess(call: Call<ConfigurationItemsList>, response: Response<ConfigurationItemsList>) {
                // response.body() is nullable, so the listener can receive null for a successful
                // response that has no body.
                successListener.onConfigurationItemsListLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                errorListener.onError(responseError)
            }
        })
    }

    override fun loadConfigurationItems(
        successListener: ConfigurationItemInfoModelOperations.ConfigurationItemsListener,
        errorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val call = RetrofitManager.getAPIService()?.getConfigurationItems()
        call?.enqueue(object : RetrofitCallback<ConfigurationItems>() {
            override fun onSuccess(call: Call<ConfigurationItems>, response: Response<ConfigurationItems>) {
                successListener.onConfigurationItemsLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                errorListener.onError(responseError)
            }
        })
    }

    override fun loadConfigurationItemInfo(
        сonfigurationItemId: Long,
        successListener: ConfigurationItemInfoModelOperations.ConfigurationItemInfoListener,
        errorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Unlike the two loaders above, this requires the API service to exist: a null service
        // throws at once from the non-null assertion, before any request is made or any listener
        // is called.
        RetrofitManager.getAPIService()!!
            .getConfigurationItemInfo(сonfigurationItemId)
            .enqueue(object : RetrofitCallback<ConfigurationItem>() {
                override fun onSuccess(call: Call<ConfigurationItem>, response: Response<ConfigurationItem>) {
                    successListener.onConfigurationItemInfoLoaded(response.body())
                }

                override fun onError(responseError: ModelError) {
                    errorListener.onError(responseError)
                }
            })
    }

    override fun getDebts(
        successListener: ConfigurationItemInfoModelOperations.DebtsListener,
        errorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // This uses the same non-null assertion as loadConfigurationItemInfo. The debts list is
        // forwarded unfiltered, so it may be null or contain whatever the server sent.
        RetrofitManager.getAPIService()!!
            .getDebts()
            .enqueue(object : RetrofitCallback<List<AccountPaymentStatus>>() {
                override fun onSuccess(call: Call<List<AccountPaymentStatus>>, response: Response<List<AccountPaymentStatus>>) {
                    successListener.onDebtsLoaded(response.body())
                }

                override fun onError(responseError: ModelError) {
                    errorListener.onError(responseError)
                }
            })
    }

    override fun changeReceiveReceiptByMail(
        personalAccountId: Long,
        receiveReceiptByMail: ReceiveReceiptByMailData,
        changeReceiveReceiptByMailListener: ConfigurationItemInfoModelOperations.ChangeReceiveReceiptByMailListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()!!
            .receiveReceiptByMail(personalAccountId, receiveReceiptByMail)
            .enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The response body is ignored; reaching onSuccess is itself the confirmation,
                    // and the listener receives no data.
                    changeReceiveReceiptByMailListener.onReceiveReceiptByMailChanged()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }
}
