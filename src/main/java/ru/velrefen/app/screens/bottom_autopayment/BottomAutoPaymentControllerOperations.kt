/*
 * Lets the auto-payment panel pass the e-mail to its controller; null is allowed.
 */
package ru.velrefen.app.screens.bottom_autopayment

import ru.velrefen.app.screens._base.controller.MVC

interface BottomAutoPaymentControllerOperations<V : BottomAutoPaymentViewOperations> : MVC.ControllerOperations<V> {

    fun setAutoPaymentEmail(email: String?)
}
