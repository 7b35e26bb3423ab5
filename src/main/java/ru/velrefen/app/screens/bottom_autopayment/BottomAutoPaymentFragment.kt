/*
 * Bottom-sheet screen for auto-payment settings. setAutoPaymentParams must run before the view is
 * created, because onCreateViewCustom builds the controller from those arguments and attaches
 * itself to it. The controller then calls back into showPaymentSettings, the error toggles and
 * onSettingsSaved. onSettingsSaved forwards the saved AutoPayment to the host activity when it
 * implements OnSaveAutoPaymentListener. binding is assigned in getLayoutView and read in
 * onCreateViewCustom, so getLayoutView has to run first.
 */
package ru.velrefen.app.screens.bottom_autopayment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.databinding.WidgetBottomAutopaymentBinding
import ru.velrefen.domain.models.AutoPayment

class BottomAutoPaymentFragment : AppFragment(), BottomAutoPaymentViewOperations {

    private lateinit var binding: WidgetBottomAutopaymentBinding
    private var controller: BottomAutoPaymentControllerOperations<BottomAutoPaymentViewOperations>? = null

    fun setAutoPaymentParams(autoPayment: AutoPayment, offerUrl: String?) {
        // Reuses any existing arguments Bundle so keys already stored in it are kept.
        val args: Bundle =  arguments ?: Bundle()
        args.putParcelable(ARG_AUTO_PAYMENT, autoPayment)
        args.putString(ARG_OFFER_URL, offerUrl)
        arguments = args
    }

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, view: View) {
        val offerUrl = arguments?.getString(ARG_OFFER_URL)
        // The controller is built only once per fragment instance and is reused when the view is
        // recreated. If no AutoPayment is stored, it stays null, and no settings are shown or
        // saved.
        if (controller == null && arguments != null) {
            val autoPayment = requireArguments().getParcelable<AutoPayment>(ARG_AUTO_PAYMENT)
            controller = if (autoPayment != null) BottomAutoPaymentController(autoPayment) else null
        }
        controller?.onTakeView(this, savedInstanceState != null)

        // The two-argument Html.fromHtml only exists from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.autoPaymentDescription.setText(Html.fromHtml(getString(R.string.auto_payment_description_checked), Html.FROM_HTML_MODE_COMPACT))
        } else {
            binding.autoPaymentDescription.setText(Html.fromHtml(getString(R.string.auto_payment_description_checked)))
        }

        binding.autoPaymentDescription.setOnClickListener {
            // With no offer URL, a tap on the description does nothing.
            offerUrl?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }

    override fun showEmailInputError() {
        binding.deliverEmailLayout.error = getString(R.string.email_error)
    }

    override fun hideEmailInputError() {
        // Disabling the error hides the message that showEmailInputError set.
        binding.deliverEmailLayout.isErrorEnabled = false
    }

    override fun onSettingsSaved(autoPayment: AutoPayment) {
        val text = activity
        // An activity that does not implement the listener is not told about the save.
        if (text is OnSaveAutoPaymentListener) {
            text.onAutoPaymentSaved(autoPayment)
        }
    }

    override fun showPaymentSettings(date: String, email: String?) {
        // The date is appended after a space, so "2 June" is shown after the first_autopayment
        // text.
        var text = getString(R.string.first_autopayment)
        text += " $date"
        binding.nextPaymentDate.text = text
        binding.autopaymentEmailInput.setText(email ?: "")
        // The save button is wired only here, so it does nothing until the controller has shown
        // the settings.
        binding.saveButton.setOnClickListener {
            controller?.setAutoPaymentEmail(binding.autopaymentEmailInput.text.toString())
        }
    }

    override fun clearStackBeforeOpen(): Boolean = false

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = WidgetBottomAutopaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    interface OnSaveAutoPaymentListener {
        fun onAutoPaymentSaved(autoPayment: AutoPayment)
    }

    companion object {

        private const val ARG_AUTO_PAYMENT = "BoBottomAutoPayment.ARG_AUTO_PAYMENT"
        private const val ARG_OFFER_URL = "BoBottomAutoPayment.ARG_OFFER_URL"

    }
}
