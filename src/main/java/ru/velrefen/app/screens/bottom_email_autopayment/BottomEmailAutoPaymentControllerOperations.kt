/*
 * Passes the e-mail typed in the e-mail auto-payment panel, possibly null, to its controller.
 */
package ru.velrefen.app.screens.bottom_email_autopayment

import ru.velrefen.app.screens._base.controller.MVC

interface BottomEmailAutoPaymentControllerOperations<V : BottomEmailAutoPaymentViewOperations> : MVC.ControllerOperations<V> {

    fun setAutoPaymentEmail(email: String?)
}
