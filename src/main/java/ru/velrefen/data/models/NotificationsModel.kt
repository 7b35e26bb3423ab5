/*
 * Fetches the two counters for the main screen, debts and request notifications, with one
 * asynchronous request each. The two methods share no state and can run in any order. Each hands
 * the body to its own listener or the error to onErrorListener.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.NotificationsModelOperations
import ru.velrefen.domain.models.Debts
import ru.velrefen.domain.models.RequestsNotification

/**
 * Counters behind the badges of the main screen: debts and request notifications.
 */
class NotificationsModel : NotificationsModelOperations {

    override fun getDebtsCounters(
        listener: NotificationsModelOperations.DebtsCountersListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // With no API service the request is not sent and neither listener is called.
        RetrofitManager.getAPIService()?.getDebtsCounters()?.enqueue(object : RetrofitCallback<Debts>() {
            override fun onSuccess(call: Call<Debts>, response: Response<Debts>) {
                // The body is passed as is and may be null.
                listener.onDebtsCountersLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getRequestsNotifications(
        listener: NotificationsModelOperations.RequestsNotificationsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getRequestsNotifications()
            ?.enqueue(object : RetrofitCallback<List<RequestsNotification>>() {
                override fun onSuccess(call: Call<List<RequestsNotification>>, response: Response<List<RequestsNotification>>) {
                    // The list is passed as the raw body, so the listener gets null rather than an
                    // empty list when no body arrives.
                    listener.onRequestsNotificationsLoaded(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }
}
