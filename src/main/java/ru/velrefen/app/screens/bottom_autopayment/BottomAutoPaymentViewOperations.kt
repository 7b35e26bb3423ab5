/*
 * Calls the auto-payment controller makes on its panel: the e-mail error state, the saved
 * auto-payment, and the date with an optional e-mail.
 */
package ru.velrefen.app.screens.bottom_autopayment

import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.domain.models.AutoPayment

interface BottomAutoPaymentViewOperations : MVC.ViewOperations {

    fun showEmailInputError()

    fun hideEmailInputError()

    fun onSettingsSaved(autoPayment: AutoPayment)

    fun showPaymentSettings(date: String, email: String?)
}
