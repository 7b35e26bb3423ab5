/*
 * Shows an autopayment's current email and saves an edited one once it passes checks. The fragment
 * calls onTakeView first, which creates the model and shows the current email. Later
 * setAutoPaymentEmail runs when Save is tapped. The new email goes to the model only if it is
 * non-null, differs from the current one and matches the email pattern. A saved result goes back
 * to the view, and an error goes to handleError.
 */
package ru.velrefen.app.screens.bottom_email_autopayment

import android.util.Patterns
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.AutoPaymentModel
import ru.velrefen.domain.interactor.AutoPaymentModelOperations
import ru.velrefen.domain.models.AutoPayment

class BottomEmailAutoPaymentController<V : BottomEmailAutoPaymentViewOperations>(
    private val autoPaymentId: Int,
    val autoPaymentEmail: String
) :
    BaseController<V>(), BottomEmailAutoPaymentControllerOperations<V> {

    /**
     * Set only in onTakeView, so calling setAutoPaymentEmail before onTakeView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var autoPaymentModel: AutoPaymentModelOperations

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)

        // A fresh model is made on every onTakeView call, including after a state restore.
        autoPaymentModel = AutoPaymentModel()

        this.view?.showEmail(autoPaymentEmail)
    }

    override fun setAutoPaymentEmail(email: String?) {
        // The format check runs last, so an unchanged email sends nothing and leaves the input's
        // error state as it was.
        if (email != null && email != autoPaymentEmail && checkEmailFormat(email)) {
            autoPaymentModel.setEmailAutoPayment(
                autoPaymentId,
                email,
                { result: AutoPayment ->
                    view?.onSettingsSaved(result)
                },
                { error: ModelError? ->
                    handleError(error)
                }
            )
        }
    }

    /**
     * Returns whether the pattern matches. If a view is attached, it also shows or hides the input
     * error.
     */
    private fun checkEmailFormat(email: String): Boolean {
        return if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (isViewAttached) {
                view?.showEmailInputError()
            }

            false
        } else {
            if (isViewAttached) {
                view?.hideEmailInputError()
            }

            true
        }
    }
}
