/*
 * Screen for editing an autopayment's email. The caller stores the id and current email in the
 * arguments with setAutoPaymentParams. onCreateViewCustom builds the controller from them once and
 * attaches this fragment as its view. The controller then calls back to fill the input, toggle the
 * input error and report a saved result. The Save button reads the input and hands it to the
 * controller. Every binding access is null-safe, so callbacks made while no binding exists do
 * nothing.
 */
package ru.velrefen.app.screens.bottom_email_autopayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.databinding.WidgetBottomEmailAutopaymentBinding
import ru.velrefen.domain.models.AutoPayment

class BottomEmailAutoPaymentFragment : AppFragment(), BottomEmailAutoPaymentViewOperations {

    /**
     * Created once per fragment instance and reused each time the view is recreated.
     */
    private var controller: BottomEmailAutoPaymentControllerOperations<BottomEmailAutoPaymentViewOperations>? =
        null
    private var binding: WidgetBottomEmailAutopaymentBinding? = null

    companion object {
        private const val ARG_ID = "BottomEmailAutopayment.ARG_ID"
        private const val ARG_PAYMENT_EMAIL = "BottomEmailAutopayment.ARG_PAYMENT_EMAIL"
    }

    interface OnSaveAutoPaymentEmailListener {
        fun onAutoPaymentEmailSaved(autoPayment: AutoPayment)
    }

    /**
     * The id must be non-null, because a null id throws at the !! conversion. Existing arguments
     * are kept and only these two keys are overwritten.
     */
    fun setAutoPaymentParams(autoPaymentId: Int?, email: String?) {
        arguments = (arguments ?: Bundle()).apply {
            putInt(ARG_ID, autoPaymentId!!)
            putString(ARG_PAYMENT_EMAIL, email)
        }
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        // With no arguments no controller is made, and the onTakeView call below does nothing. A
        // missing id falls back to 0 and a missing email to an empty string.
        if (controller == null && arguments != null) {
            controller = BottomEmailAutoPaymentController(
                requireArguments().getInt(ARG_ID, 0),
                requireArguments().getString(ARG_PAYMENT_EMAIL) ?: ""
            )
        }

        // The second argument tells the controller whether the view is being rebuilt from saved
        // state.
        controller?.onTakeView(this, savedInstanceState != null)
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = WidgetBottomEmailAutopaymentBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun showEmailInputError() {
        binding?.deliverEmailLayout?.error = getString(R.string.email_error)
    }

    override fun hideEmailInputError() {
        // Turns error display off instead of clearing the message, and showEmailInputError turns
        // it back on by setting a message.
        binding?.deliverEmailLayout?.isErrorEnabled = false
    }

    /**
     * If the host activity does not implement the listener, the saved result is dropped.
     */
    override fun onSettingsSaved(autoPayment: AutoPayment) {
        (activity as? OnSaveAutoPaymentEmailListener)?.onAutoPaymentEmailSaved(autoPayment)
    }

    override fun showEmail(email: String) {
        binding?.autopaymentEmailInput?.setText(email)

        // The listener is installed only when the controller shows the email, so Save does nothing
        // before that. It sends whatever text the input holds at the moment of the tap.
        binding?.saveButton?.setOnClickListener {
            controller?.setAutoPaymentEmail(binding?.autopaymentEmailInput?.text.toString())
        }
    }

    override fun clearStackBeforeOpen() = false
}
