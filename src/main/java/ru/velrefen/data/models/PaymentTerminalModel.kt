/*
 * Fetches payment terminal commission settings for utilities, repairs or free payments, and
 * returns each Observable from the API interface without transforming it.
 */
package ru.velrefen.data.models

import io.reactivex.Observable

import ru.velrefen.app.retrofit.APIMethods
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.domain.interactor.PaymentTerminalModelOperations
import ru.velrefen.domain.models.PaymentTerminalCommission

class PaymentTerminalModel : PaymentTerminalModelOperations {

    /**
     * The service is taken from RetrofitManager on first access and then reused for the life of
     * this instance.
     */
    val apiMethods: APIMethods by lazy {
        RetrofitManager.getAPIService()
    }

    override fun loadUtilitiesTerminalSettings(itemId: Long): Observable<PaymentTerminalCommission> =
        apiMethods.getPaymentTerminalForItemUtilities(itemId)

    override fun loadRepairTerminalSettings(itemId: Long): Observable<PaymentTerminalCommission> =
        apiMethods.getPaymentTerminalForItemRepair(itemId)

    override fun loadFreeTerminalSettings(): Observable<PaymentTerminalCommission> =
        apiMethods.getPaymentTerminalFree()

}
