/*
 * Shows the next auto-payment date to an attached view and validates the email the view submits.
 * onTakeView formats nextPayDate and passes it to the view with the stored email.
 * setAutoPaymentEmail writes the email into the held AutoPayment only when it matches the Android
 * email pattern, then hands the updated object back to the view.
 */
package ru.velrefen.app.screens.bottom_autopayment

import android.util.Patterns

import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.modern.helpers.DatesHelper

class BottomAutoPaymentController<V : BottomAutoPaymentViewOperations>(private var autoPayment: AutoPayment) : BaseController<V>(),
    BottomAutoPaymentControllerOperations<V> {

    override fun setAutoPaymentEmail(email: String?) {
        if (email != null && checkEmailFormat(email)) {
            autoPayment.email = email
            getView()?.onSettingsSaved(autoPayment)
        }
    }

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)

        // When the date cannot be formatted, the view is given nothing and its save button stays
        // unwired.
        val formattedDate = DatesHelper.getFormattedDateWithTextMonth(autoPayment.nextPayDate)
        if (formattedDate != null) {
            view?.showPaymentSettings(formattedDate, autoPayment.email)
        }
    }

    private fun checkEmailFormat(email: String?): Boolean {
        // The check also shows or hides the view's error, and a null email is tested as "", which
        // never matches.
        if (!Patterns.EMAIL_ADDRESS.matcher(email ?: "").matches()) {
            if (isViewAttached()) getView()?.showEmailInputError()
            return false
        } else {
            if (isViewAttached()) getView()?.hideEmailInputError()
            return true
        }
    }

}
