/*
 * Declares the controller of the payment bottom panel. It is handed the cached payment info,
 * address, auto-payment and terminal commission through the setters, and takes the typed sum and
 * the insurance choice. It starts a payment either through the widget or with a Google Pay token.
 */
package ru.velrefen.app.screens.payment.bottom

import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.PaymentTerminalCommission
import ru.velrefen.domain.models.request.PaymentToken

interface PaymentBottomControllerOperations<V : PaymentBottomViewOperations> : MVC.ControllerOperations<V> {

    val isMoePayment: Boolean

    /**
     * The sum typed by the user, in kopecks.
     */
    var newValue: Long

    var cashedPaymentInfo: PaymentInfo?

    fun setPaymentBaseInfo(cachedPaymentInfo: PaymentInfo?)

    fun paymentGooglePay(token: PaymentToken, email: String)

    fun callbakGPayNonTokenized(md: String)

    fun setConfigurationItem(cachedConfigurationItem: ConfigurationItem?)

    fun setAutoPayment(cachedAutoPayment: AutoPayment?)

    fun setTerminalCommission(cachedTerminalCommission: PaymentTerminalCommission?)

    fun init()

    fun setNewSum(newValue: String)

    fun insuranceCheckChanged(isChecked: Boolean)

    fun onPayClicked()

    /**
     * Overload that also carries the e-mail, which may be null, for the payment.
     */
    fun onPayClicked(email: String?)

    fun setFlagCommon(flagCommon: Boolean)

    fun openAdditionInfo()

    fun updateEmail(email: String?)
}
