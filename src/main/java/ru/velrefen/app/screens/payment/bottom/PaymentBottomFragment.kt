/*
 * Shows the payment sheet, where the user enters a sum and, for some payments, an email, and can
 * pay through the controller or through Google Pay. The setters store their inputs in the
 * arguments Bundle. After the view exists, init() passes them to the controller and then calls
 * controller.init(). The controller answers through the PaymentBottomViewOperations callbacks,
 * which fill in the views. Google Pay runs only after showGPay: it checks readiness, shows the
 * sheet with request code 991, and handles 3-D Secure in a web view with code 1255. Results from
 * the widget screens come back with code 1219 and go to a PaymentStateListener.
 */
package ru.velrefen.app.screens.payment.bottom

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson

import java.util.Objects

import org.json.JSONException

import ru.velrefen.R
import ru.velrefen.app.googlepayutils.GooglePayWebViewActivity
import ru.velrefen.app.googlepayutils.util.PaymentsUtil
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.app.screens.ifame.IFrameActivity
import ru.velrefen.app.screens.payment_widget.bulk_utilities.PaymentBulkUtilitiesWidgetActivity
import ru.velrefen.app.screens.payment_widget.single_utilities.PaymentSingleUtilitiesWidgetActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.WidgetBottomPaymentBinding
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.PaymentTerminalCommission
import ru.velrefen.domain.models.PersonalAccount
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo
import ru.velrefen.domain.models.request.PaymentToken
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.helpers.ScreensHelper
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.modern.helpers.DatesHelper

/**
 * The view half of a view/controller pair: it keeps no payment state of its own beyond what the
 * widgets hold, and every decision comes from controller callbacks.
 */
class PaymentBottomFragment :
    AppFragment(),
    PaymentBottomViewOperations {

    /**
     * Created only in initGooglePay(), so possiblyShowGooglePayButton() and requestPayment()
     * depend on showGPay() having run first; both dereference it with !!.
     */
    private var paymentsClient: PaymentsClient? = null
    /**
     * Created lazily in onCreateViewCustom and set back to null in onDetach/onDestroy, so any
     * callback that runs after teardown sees null and does nothing.
     */
    private var controller: PaymentBottomControllerOperations<PaymentBottomViewOperations>? = null
    /**
     * Assigned in getLayoutView, so every view method relies on the layout having been inflated
     * first.
     */
    private lateinit var binding: WidgetBottomPaymentBinding

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = WidgetBottomPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * flagCommon!! throws on null. Like the other setters it merges into any existing arguments,
     * so the setters can be called in any order; init() reads the values only once the view is
     * created.
     */
    fun setArgCommon(flagCommon: Boolean?) {
        val args = arguments ?: Bundle()
        args.putBoolean(ARG_COMMON, flagCommon!!)
        arguments = args
    }

    fun setPaymentBaseInfo(paymentInfo: PaymentInfo?) {
        val args = arguments ?: Bundle()
        args.putParcelable(ARG_PAYMENT_TYPE, paymentInfo)
        arguments = args
    }

    fun setAutoPayment(autoPayment: AutoPayment?) {
        val args = arguments ?: Bundle()
        args.putParcelable(ARG_AUTO_PAYMENT, autoPayment)
        arguments = args
    }

    fun setConfigurationItem(configurationItem: ConfigurationItem?) {
        val args = arguments ?: Bundle()
        args.putParcelable(ARG_CONFIGURATION_ITEM, configurationItem)
        arguments = args
    }

    fun setPaymentTerminalCommission(terminalCommission: PaymentTerminalCommission?) {
        val args = arguments ?: Bundle()
        args.putParcelable(ARG_TERMINAL_COMMISSION, terminalCommission)
        arguments = args
    }

    /**
     * The scroll area starts hidden, and only showPaymentInfo or showConfigurationItemInfo reveals
     * it, so nothing shows until the controller has loaded the data.
     */
    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        binding.scroll.visibility = View.GONE
        binding.paymentValue.editText?.filters = arrayOf<InputFilter>(InputsHelper.DecimalDigitsInputFilter(6, 2))
        // Returning false does not consume the action, so the editor still runs its default
        // handling after the keyboard is hidden.
        binding.paymentValue.editText!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputsHelper.hideKeyboard(requireActivity())
            }
            false
        }
        // Each edit, including the programmatic setText calls in init() and showSum(), sends the
        // raw text to the controller. The controller therefore also gets back the formatted value
        // it pushed.
        binding.paymentValue.editText?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                controller?.setNewSum(editable.toString())
            }
        })
        // The existing controller is kept when the view is recreated while the fragment is still
        // attached. The second argument of onTakeView is true when restoring from saved state.
        if (controller == null) controller = PaymentBottomController()
        controller?.onTakeView(this, savedInstanceState != null)
        AnalyticsHelper.sendScreenEvent("Платеж (основание, сумма, доп.услуги)")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Order matters here: the arguments must reach the controller before controller.init(), which
     * works from them.
     */
    private fun init() {
        val args = arguments
        if (args != null) {
            controller!!.setPaymentBaseInfo(args.getParcelable(ARG_PAYMENT_TYPE))
            controller!!.setConfigurationItem(args.getParcelable(ARG_CONFIGURATION_ITEM))
            controller!!.setAutoPayment(args.getParcelable(ARG_AUTO_PAYMENT))
            controller!!.setTerminalCommission(args.getParcelable(ARG_TERMINAL_COMMISSION))
            // The flag is forwarded only when it is true; a false or missing flag leaves the
            // controller's own default in place.
            if (args.getBoolean(ARG_COMMON)) controller!!.setFlagCommon(args.getBoolean(ARG_COMMON))
        }

        controller?.init()

        if (controller?.isMoePayment == true) {
            binding.emailValue.visibility = View.VISIBLE
            binding.messegeForEmail.visibility = View.VISIBLE
        }

        // Clearing the field fires the sum watcher with an empty string. The post defers the focus
        // and caret move until after layout, then puts the caret at the end of the text.
        binding.paymentValue.editText?.setText(null)
        binding.paymentValue.editText?.isEnabled = true
        binding.paymentValue.post {
            binding.paymentValue.requestFocus()
            val position = binding.paymentValue.editText?.text.toString().length
            binding.paymentValue.editText?.setSelection(position)
        }

        // Only payments where isMoePayment is true pass an email with the click; it is read from
        // emailValue, while the watcher below checks editTextEmail.
        if (controller!!.isMoePayment) {
            binding.confirmPaymentButton.setOnClickListener {
                val emailValue = binding.emailValue.editText!!.text.toString()
                controller!!.onPayClicked(emailValue)
            }
            binding.textCashbackMir.movementMethod = LinkMovementMethod.getInstance()
        } else {
            binding.confirmPaymentButton.setOnClickListener { controller!!.onPayClicked() }
        }
        binding.editTextEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    binding.editTextEmail.error = null
                    setEnabledPaymentButtons(true)
                    controller?.updateEmail(s.toString())
                } else {
                    setEnabledPaymentButtons(false)
                }
            }
        })
    }

    /**
     * A blank field gets the required-field message, and any other rejected text gets the format
     * message.
     */
    private fun setErrorEmail(s: CharSequence?) {
        var error: String? = null
        if (s.isNullOrBlank()) {
            error = getString(R.string.required_field_error)
        } else {
            error = getString(R.string.email_format_error)
        }
        binding.editTextEmail.error = error
    }

    /**
     * Only the disabling path touches the email error; the enabling path leaves any error in
     * place, and the email watcher clears it separately.
     */
    private fun setEnabledPaymentButtons(enable: Boolean) {
        if (enable) {
            binding.googlePayButton.isEnabled = true
            binding.googlePayButton.isClickable = true
            binding.confirmPaymentButton.isEnabled = true
            binding.confirmPaymentButton.isClickable = true
        } else {
            setErrorEmail(binding.editTextEmail.text)
            binding.googlePayButton.isEnabled = false
            binding.googlePayButton.isClickable = false
            binding.confirmPaymentButton.isEnabled = false
            binding.confirmPaymentButton.isClickable = false
        }
    }

    private fun initGooglePay() {
        paymentsClient = PaymentsUtil.createPaymentsClient(requireActivity())
        possiblyShowGooglePayButton()
        binding.googlePayButton.setOnClickListener {
            try {
                requestPayment()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The readiness check is asynchronous, and the listener is tied to the activity's lifecycle. A
     * failed task changes nothing, so the button keeps the visibility showGPay gave it.
     */
    private fun possiblyShowGooglePayButton() {
        val isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest()
        Objects.requireNonNull(isReadyToPayJson)
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString())
        val task = paymentsClient!!.isReadyToPay(request)
        task.addOnCompleteListener(
            requireActivity()
        ) { completedTask: Task<Boolean> ->
            if (completedTask.isSuccessful) {
                setGooglePayAvailable(completedTask.result!!)
            }
        }
    }

    private fun setGooglePayAvailable(available: Boolean) {
        // Google Pay not ready on this device: the button goes and the other ways to pay remain.
        binding.googlePayButton.visibility = if (available) View.VISIBLE else View.GONE
    }

    /**
     * The button is made unclickable before the request; handlePaymentSuccess, handleError and
     * successGooglePay make it clickable again. AutoResolveHelper delivers the sheet's outcome to
     * the activity under request code 991.
     */
    @Throws(JSONException::class)
    fun requestPayment() {
        binding.googlePayButton.isClickable = false
        val newValue = controller?.newValue ?: return
        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(newValue)
        Objects.requireNonNull(paymentDataRequestJson)
        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
        AutoResolveHelper.resolveTask(
            paymentsClient!!.loadPaymentData(request),
            requireActivity(), 991
        )
    }

    /**
     * A null JSON ends the method early. Otherwise the listener is told first, with the parent
     * fragment taking priority over the activity, and then the controller gets the parsed token
     * together with the email field's text.
     */
    fun handlePaymentSuccess(paymentData: PaymentData) {
        binding.googlePayButton.isClickable = true
        val paymentInfo = paymentData.toJson() ?: return
        val paymentToken = Gson().fromJson(paymentInfo, PaymentToken::class.java)
        if (parentFragment != null && parentFragment is PaymentStateListener) {
            (parentFragment as PaymentStateListener?)!!.onPaymentGooglePayResult(0)
        } else if (activity != null && activity is PaymentStateListener) {
            (activity as PaymentStateListener?)!!.onPaymentGooglePayResult(0)
        }
        if (controller != null) controller?.paymentGooglePay(
            paymentToken,
            binding.emailValue.editText?.text.toString()
        )
    }

    fun handleError() {
        binding.googlePayButton.isClickable = true
    }

    /**
     * onDetach and onDestroy both release the controller; the null check makes whichever runs
     * second do nothing.
     */
    override fun onDetach() {
        super.onDetach()
        if (controller != null) {
            controller!!.onLossView()
            controller = null
        }
    }

    /**
     * The container shows only if all of these hold: there is info, the auto payment exists, it is
     * not yet on the server, an account is attached and the auto payment is on. Every other case
     * hides it.
     */
    override fun showAutoPaymentInfo(autoPaymentInfo: AutoPaymentInfo?) {
        if (autoPaymentInfo == null || autoPaymentInfo.autoPayment == null || autoPaymentInfo.autoPayment!!.isExistsOnServer || autoPaymentInfo.personalAccount == null) {
            binding.autoPaymentContainer.visibility = View.GONE
        } else if (autoPaymentInfo.autoPayment!!.isOn) {
            binding.autoPaymentContainer.visibility = View.VISIBLE
            val account = autoPaymentInfo.personalAccount
            updateDescription(account)
            val autoPayment = autoPaymentInfo.autoPayment!!
            updateNextPayDate(autoPayment)
        } else {
            binding.autoPaymentContainer.visibility = View.GONE
        }
    }

    /**
     * The link colour integer is turned into its decimal string and passed as the format argument
     * of the HTML template.
     */
    override fun showOfferLink(url: String) {
        binding.offerLink.visibility = View.VISIBLE
        val linkColor = ContextCompat.getColor(requireContext(), R.color.on_bkg_link)
        binding.offerLink.text = Html.fromHtml(getString(R.string.i_agree_with, linkColor.toString()))
        binding.offerLink.setOnClickListener { ScreensHelper.openUrlInBrowser(context, url) }
    }

    override fun hideOfferLink() {
        binding.offerLink.visibility = View.GONE
    }

    override fun showCommission(commissionText: CharSequence) {
        binding.commissionDisclaimer.text = commissionText
    }

    /**
     * Setting the text triggers the sum watcher, so the controller sees this value as a new sum.
     */
    override fun showSum(formattedPrice: String) {
        binding.paymentValue.editText!!.setText(formattedPrice)
    }

    override fun showPaymentDelay(show: Boolean) {
        binding.paymentDelay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A negative balance locks the sum field. This path covers every address, so the account
     * number is hidden.
     */
    override fun showPaymentInfo(paymentInfo: PaymentInfo) {
        binding.scroll.visibility = View.VISIBLE
        binding.paymentValue.editText?.isEnabled = !paymentInfo.isBalanceNegative
        binding.configurationItemAddress.setText(R.string.payment_screen_all_addresses)
        binding.accountNumber.visibility = View.GONE
    }

    /**
     * location is preferred over shortLocation, and the !! throws if both are null.
     * personalAccount!! below also throws for an item without an account.
     */
    override fun showConfigurationItemInfo(configurationItem: ConfigurationItem) {
        binding.scroll.visibility = View.VISIBLE
        val address = configurationItem.address
        var addressText = if (address != null) {
            StringsHelper.getAddressWithoutCity((address.location ?: address.shortLocation)!!)
        } else {
            ""
        }
        // A literal is compared with the flavour strings, so at most one address transformation
        // runs; if none match, the address stays as it is.
        if ("CityBusiness" == getString(R.string.flavour_las)) {
            addressText = StringsHelper.getLasAddress(addressText)
        } else if ("CityBusiness" == getString(R.string.flavour_meta)) {
            addressText = StringsHelper.getMetaAddress(addressText)
        } else if ("CityBusiness" == getString(R.string.flavour_sajva)) {
            addressText = StringsHelper.getSajvaAddress(addressText)
        }
        binding.configurationItemAddress.text = addressText
        binding.accountNumber.text = getString(
            R.string.account_number,
            configurationItem.personalAccount!!.number
        )
    }

    override fun showPaymentBasis(paymentBasis: String) {
        binding.basis.visibility = if (TextUtils.isEmpty(paymentBasis)) View.GONE else View.VISIBLE
        binding.basis.text = paymentBasis
    }

    /**
     * Each call adds another watcher. The insurance row shows only for a positive sum: "0" hides
     * it and "10.5" shows it. Each change also reports the current checkbox state to the
     * controller again.
     */
    override fun showPaymentInsurance(paymentInsurance: String) {
        binding.editTextPaymentValue.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                val editText = binding.editTextPaymentValue.text.toString().trim()
                if (editText.isNotEmpty() && editText.toFloat() > 0f) {
                    binding.insuranceContainer.visibility = View.VISIBLE
                    binding.insuranceCheckboxText.text = getString(
                        R.string.insurance_text,
                        paymentInsurance,
                        StringsHelper.getRubSymbol()
                    )
                    binding.insuranceCheckbox.setOnCheckedChangeListener { _, isChecked ->
                        controller?.insuranceCheckChanged(isChecked)
                    }
                    controller?.insuranceCheckChanged(binding.insuranceCheckbox.isChecked)
                } else {
                    binding.insuranceContainer.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The web view gets the 3-D Secure parameters under these extra keys, and its result comes
     * back to onActivityResult under 1255.
     */
    override fun showGooglePayWebView(acsUrl: String, termUrl: String, md: String, pareq: String) {
        val intent = Intent(context, GooglePayWebViewActivity::class.java)
        intent.putExtra("ASC_URL", acsUrl)
        intent.putExtra("TERM_URL", termUrl)
        intent.putExtra("MD", md)
        intent.putExtra("PA_REQ", pareq)
        startActivityForResult(intent, 1255)
    }

    override fun successGooglePay() {
        binding.googlePayButton.isClickable = true
        createSuccessDialog().show()
    }

    /**
     * Closing dismisses the dialog and then closes the top fragment through the main activity;
     * when getMainActivity() returns null, it falls back to a back press.
     */
    private fun createSuccessDialog(): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val content = layoutInflater.inflate(R.layout.dialog_google_payment, null) as ConstraintLayout
        builder.setView(content)
        val dialog = builder.create()
        val btnClose: TextView = content.findViewById(R.id.btnCloseDialogPay)
        btnClose.setOnClickListener {
            dialog.dismiss()
            getMainActivity()?.closeLastFragment() ?: requireActivity().onBackPressed()
        }
        return dialog
    }

    override fun openBonusesUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun errorGooglePay() {
        showIconMessage(getString(R.string.undef_error_gpay))
    }

    fun errorGooglePay(code: Int) {
        showIconMessage(parseGooglePayError(code))
    }

    /**
     * For 1255, only RESULT_OK is acted on, and any other result code is ignored. A result without
     * MD shows the generic Google Pay error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // result of the utilities payment widget screens
            1219 -> if (parentFragment != null && parentFragment is PaymentStateListener) {
                (parentFragment as PaymentStateListener).onPaymentResult(resultCode)
            } else if (activity != null && activity is PaymentStateListener) {
                (activity as PaymentStateListener).onPaymentResult(resultCode)
            }

            // result of the Google Pay 3-D Secure web view
            1255 -> if (resultCode == Activity.RESULT_OK) {
                val md = data!!.getStringExtra("MD")
                if (md != null) {
                    controller!!.callbakGPayNonTokenized(md)
                } else {
                    errorGooglePay()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The controller picks the bulk screen when it has no configuration item and the single
     * screen, in the overload below, when it has one. Both report back under 1219.
     */
    override fun showPayScreen(paymentInfo: PaymentInfo) {
        PaymentBulkUtilitiesWidgetActivity.open(
            this, paymentInfo,
            1219
        )
    }

    override fun showPayScreen(paymentInfo: PaymentInfo, configurationItem: ConfigurationItem) {
        PaymentSingleUtilitiesWidgetActivity.open(
            this, paymentInfo, configurationItem,
            1219
        )
    }

    /**
     * This affects only the confirm button; the Google Pay button's state is left as it was.
     */
    override fun updatePayButton(enable: Boolean) {
        binding.confirmPaymentButton.isEnabled = enable
    }

    override fun showCashbackMir() {
        binding.viewCashbackMir.visibility = View.VISIBLE
        binding.buttonOpenAdditionInfo.setOnClickListener { controller?.openAdditionInfo() }
    }

    override fun openCashbackMir(url: String?) {
        val intent = Intent(requireContext(), IFrameActivity::class.java)
        intent.putExtra("iframe_text", getString(R.string.text_cashback_mir))
        intent.putExtra("iframe_url", url)
        startActivity(intent)
    }

    /**
     * For payments where isMoePayment is false, this does nothing, so the Google Pay client is
     * never created.
     */
    override fun showGPay() {
        if (controller?.isMoePayment == true) {
            binding.googlePayButton.visibility = View.VISIBLE
            initGooglePay()
        }
    }

    override fun hideGPay() {
        binding.googlePayButton.visibility = View.GONE
    }

    override fun setEmail(email: String?) {
        binding.editTextEmail.setText(email)
    }

    /**
     * The buttons are enabled according to whether the email is blank, not whether it is well
     * formed.
     */
    override fun goneEmailNotVerified() {
        binding.emailNotVerified.visibility = View.GONE
        if (binding.editTextEmail.text.isNullOrBlank()) setEnabledPaymentButtons(false)
        else setEnabledPaymentButtons(true)
    }

    override fun visibilityEmailNotVerified() {
        binding.emailNotVerified.visibility = View.VISIBLE
        if (binding.editTextEmail.text.isNullOrBlank()) setEnabledPaymentButtons(false)
        else setEnabledPaymentButtons(true)
        binding.emailNotVerified.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_main))
        binding.messegeForEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_main))
    }

    /**
     * integer!! throws on null before the code is mapped to a message.
     */
    override fun errorGooglePay(integer: Int?) {
        errorGooglePay(integer!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (controller != null) {
            controller?.onLossView()
            controller = null
        }
    }

    /**
     * A missing date hides the line. Otherwise the template gets the date with the month written
     * as text.
     */
    private fun updateNextPayDate(autoPayment: AutoPayment) {
        val nextPayDateMillis = autoPayment.nextPayDate
        if (nextPayDateMillis == null) {
            binding.nextPaymentDate.visibility = View.GONE
            return
        }
        val template = getString(R.string.auto_payment_first)
        val formattedDate = template.format(DatesHelper.getFormattedDateWithTextMonth(nextPayDateMillis))
        binding.nextPaymentDate.visibility = View.VISIBLE
        binding.nextPaymentDate.text = formattedDate
    }

    /**
     * The template takes the link colour integer as its format argument. The URL is read from the
     * account when the description is clicked.
     */
    private fun updateDescription(personalAccount: PersonalAccount) {
        val linkColor = ContextCompat.getColor(requireContext(), R.color.on_bkg_link)
        val template = getString(R.string.auto_payment_description_checked)
        val description = template.format(linkColor)
        binding.autoPaymentDescription.text = Html.fromHtml(description)
        binding.autoPaymentDescription.setOnClickListener {
            ScreensHelper.openUrlInBrowser(context, personalAccount.offerAutoPayUrl)
        }
    }

    /**
     * Codes 1 to 6 each have their own message. Any other value, such as 0 or 7, falls back to the
     * undefined-error text.
     */
    private fun parseGooglePayError(code: Int): String {
        return when (code) {
            1 -> getString(R.string.gpay_error1)
            2 -> getString(R.string.gpay_error2)
            3 -> getString(R.string.gpay_error3)
            4 -> getString(R.string.gpay_error4)
            5 -> getString(R.string.gpay_error5)
            6 -> getString(R.string.gpay_error6)
            else -> getString(R.string.gpay_undef_error)
        }
    }

    override fun clearStackBeforeOpen() = false

    override fun showBackButton() = true

    /**
     * These keys are shared between the setters and init(); the stored string of each key must
     * stay distinct within the Bundle.
     */
    companion object {
        const val ARG_PAYMENT_TYPE: String = "ARG_USER"
        const val ARG_AUTO_PAYMENT: String = "ARG_AUTO_PAYMENT"
        const val ARG_CONFIGURATION_ITEM: String = "ARG_CONFIGURATION_ITEM"
        const val ARG_TERMINAL_COMMISSION: String = "ARG_TERMINAL_COMMISSION"
        const val ARG_COMMON: String = "ARG_COMMON"
    }

    /**
     * Implemented by the parent fragment or, failing that, the activity. When neither implements
     * it, the results are dropped.
     */
    interface PaymentStateListener {
        fun onPaymentResult(resultCode: Int)
        fun onPaymentGooglePayResult(resultCode: Int)
    }
}
