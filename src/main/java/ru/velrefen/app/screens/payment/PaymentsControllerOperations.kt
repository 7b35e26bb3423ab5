/*
 * Declares what the payments screen's view can ask of its controller: reloading data, building
 * list rows, switching and cancelling auto-payment, paying or repeating a payment, and loading
 * tariffs and charge details. It extends the pagination contract, so page loading comes from
 * there, and the controller is typed by its view contract.
 */
package ru.velrefen.app.screens.payment

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.adapter_items.CalculateTariffService
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo

interface PaymentsControllerOperations<V : PaymentsViewOperations> : PaginationControllerOperations<V> {

    val isMoePayment: Boolean

    val paymentType: String

    val configurationItem: ConfigurationItem

    fun isMoe(): Boolean

    fun refreshData()

    /**
     * The rows of the main list for a loaded page; the payments themselves go to the bottom list.
     */
    fun getItems(payments: List<Payment>): MutableList<Any>

    fun getPaymentsItems(): MutableList<Any>

    fun onAutoPaymentSwitched(isOn: Boolean)

    fun onAutoPaymentCancelConfirmClicked()

    fun onPayClicked()

    fun repeatPayment(payment: Payment)

    fun loadAvailableFastRequestServiceList()

    fun onPaymentResult()

    fun setAutoPayment(autoPayment: AutoPayment?)

    /**
     * Two forms: one with no argument, and one for a given tariff service.
     */
    fun loadTariffs()

    fun loadTariffs(info: CalculateTariffService)

    fun oClickTariff(dataInfo: HeadServiceInfo?, items: List<Any>)

    fun loadDetailsPayment()

    fun clickArrowDetails(dataInfo: HeadServiceInfo, items: List<Any?>)
}
