/*
 * Calls the controller makes on the e-mail auto-payment panel: toggling the e-mail error, showing
 * a non-null e-mail, reporting the saved auto-payment.
 */
package ru.velrefen.app.screens.bottom_email_autopayment

import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.domain.models.AutoPayment

interface BottomEmailAutoPaymentViewOperations : MVC.ViewOperations {

    fun showEmailInputError()

    fun hideEmailInputError()

    fun onSettingsSaved(autoPayment: AutoPayment)

    fun showEmail(email: String)
}
