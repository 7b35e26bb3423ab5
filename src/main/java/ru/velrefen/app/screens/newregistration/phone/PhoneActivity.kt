/*
 * Collects a phone number and routes the user to the next screen based on what PhoneViewModel
 * reports. initView sets up the masked phone field, its text watcher and the click listeners. Text
 * changes and the personal-data checkbox feed viewModel.checkEnabledSendButton, whose
 * enabledButton result drives the send button. Pressing send first calls checkVersion; its result
 * either opens the update dialog or sends the digits-only phone. The other LiveData outcomes open
 * login, PIN, confirm-code, registration-disabled or ESIA screens, and the ESIA button runs
 * EsiaLoginActivity for a result that is passed on to esiaAuth.
 */
package ru.velrefen.app.screens.newregistration.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import dagger.hilt.android.AndroidEntryPoint
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.dashboard.NewVersionAvailableDialog
import ru.velrefen.app.screens.esialogin.EsiaLoginActivity
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.screens.newregistration.esiaregistration.phone.PhoneActivity as ESIAPhoneActivity
import ru.velrefen.app.screens.newregistration.esiaregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.app.screens.newregistration.login.LoginPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.registrationdisabled.RegistrationDisabledActivity
import ru.velrefen.app.screens.qr.scanner.QrScannerActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityPhoneBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.domain.models.progress.RegistrationType
import ru.velrefen.modern.domain.data.network.dto.UAEventType
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.utils.Mask
import ru.velrefen.utils.setMask

@AndroidEntryPoint(BaseActivity::class)
class PhoneActivity : Hilt_PhoneActivity() {

    private lateinit var binding: ActivityPhoneBinding
    /**
     * Created in initPhoneEditText, attached in onStart and removed in onStop. It must be assigned
     * before onStart reads it, or the lateinit access throws.
     */
    private lateinit var editPhoneFocusChangeListener: View.OnFocusChangeListener

    override val viewModel: PhoneViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        // Re-attached on every start because onStop clears it.
        binding.editLoginPhone.onFocusChangeListener = editPhoneFocusChangeListener
    }

    override fun setContentView() {
        // binding is lateinit, so every other method that touches views depends on this running
        // first.
        binding = ActivityPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun subscribeToViewModel() {
        viewModel.showMainVies.observe(this) { showMainViews(it) }
        viewModel.showAdditionVies.observe(this) { showAdditionViews(it) }
        viewModel.enabledButton.observe(this) { binding.sendButton.isEnabled = it }
        viewModel.showLoginActivity.observe(this) { onLoginPasswordActivity() }
        viewModel.showRegistrationDisabled.observe(this) { onRegistrationDisabledActivity(it) }
        viewModel.showAisRegistration.observe(this) { goToRegistrationUseCase(it) }
        viewModel.startMain.observe(this) { onPinCodeActivity() }
        viewModel.showEsiaFirst.observe(this) { onRegistrationActivity(it) } // Registration from ESIA ver.1
        viewModel.showEsiaSecond.observe(this) { onPhoneActivity(it) } // Registration from ESIA ver.2
        // Shows or hides the error label under the phone field.
        viewModel.errorPhone.observe(this) { showErrorPhone(it) }

        // Each emission replaces the click listener, so the most recent URL is the one opened.
        viewModel.showTermsUse.observe(this) { url -> initClickListenerOnLicenceAgreement(url) }

        viewModel.errorMessage.observe(this) {
            showIconMessage(
                getString(R.string.new_version_default_title_4_0_0),
                it,
                0
            )
            // Hides the loader so the form is usable again after an error.
            showLoadingIndication(false)
        }

        // Second step of the send flow, started by the send button's checkVersion call. If an
        // update is required, the store dialog opens and the phone is not sent. Otherwise the
        // normalized phone from correctPhone goes to sendPhone.
        viewModel.checkVersionResult.observe(this) { cvrn ->
            if (cvrn.updateRequired)
                NewVersionAvailableDialog.open(
                    this,
                    cvrn.linkToStore,
                    1221
                )
            else
                viewModel.sendPhone(correctPhone())
        }
    }

    /**
     * The loader and the scrollable form are shown one at a time, never both.
     */
    private fun showLoadingIndication(show: Boolean) {
        binding.loadingProgressIndicator.isVisible = show
        binding.nestedScrollView.isVisible = !show
    }

    override fun initView() {
        initPhoneEditText()
        // Runs after initPhoneEditText has added the text watcher. Setting this text therefore
        // already triggers the send-button check and, at two or more characters, the accent
        // coloring of the first two characters.
        binding.editLoginPhone.setText(getString(R.string.text_phone_hint))
        // Needed so links inside licenceMessage respond to taps.
        binding.licenceMessage.movementMethod = LinkMovementMethod.getInstance()
        // Re-evaluates the send button whenever the consent checkbox is toggled.
        binding.checkPersonalData.setOnClickListener { checkEnabledSendButton() }

        binding.sendButton.setOnClickListener {
            // Does not send right away; the phone is sent from the checkVersionResult observer.
            viewModel.checkVersion()
        }
        binding.btnEnterESIA.setOnClickListener { onEsiaLoginActivity() }
        binding.viewPayReceipt.setOnClickListener {
            startActivity(Intent(this, QrScannerActivity::class.java).putExtra(
                "QrScannerActivity.EXTRA_SOURCE",
                1293
            ))
        }
    }

    /**
     * Until showTermsUse emits, the agreement text has no listener and tapping it does nothing.
     */
    private fun initClickListenerOnLicenceAgreement(url: String) {
        binding.textLicenceAgreement.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }.also { startActivity(it) }
        }
    }

    private fun initPhoneEditText() {
        binding.editLoginPhone.setMask(Mask.PHONE)
        initEditPhoneFocusChangedListener()
        // Puts the cursor after any existing text.
        binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
        showKeyboard(binding.editLoginPhone)
        initPhoneTextChangedListener()
    }

    /**
     * GONE removes these views from the layout, so hidden views take no space.
     */
    private fun showAdditionViews(visible: Boolean) {
        if (visible) {
            binding.btnEnterESIA.visibility = View.VISIBLE
            binding.viewLicense.visibility = View.VISIBLE
        } else {
            binding.btnEnterESIA.visibility = View.GONE
            binding.viewLicense.visibility = View.GONE
        }
    }

    private fun showMainViews(visible: Boolean) {
        if (visible) {
            binding.viewPayReceipt.visibility = View.VISIBLE
            binding.textLicenceAgreement.visibility = View.VISIBLE
        } else {
            binding.viewPayReceipt.visibility = View.GONE
            binding.textLicenceAgreement.visibility = View.GONE
        }
    }

    /**
     * The cursor moves to the end when focus is gained, and also when focus is lost with non-empty
     * text. Only losing focus with empty text leaves the selection unchanged.
     */
    private fun initEditPhoneFocusChangedListener() {
        editPhoneFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
                binding.editLoginPhone.text.isNullOrEmpty() -> return@OnFocusChangeListener
                else -> binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
            }
        }
    }

    /**
     * Requires at least two characters, or setSpan throws IndexOutOfBoundsException;
     * afterTextChanged checks this. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside
     * the colored span.
     */
    private fun setSelectedCode() {
        binding.editLoginPhone.text?.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.on_bkg_accent)),
            0,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun initPhoneTextChangedListener() {
        binding.editLoginPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                // The checkbox only counts while viewLicense is visible. When it is hidden,
                // consent is treated as given and only the phone text decides.
                viewModel.checkEnabledSendButton(
                    if (binding.viewLicense.isVisible) binding.checkPersonalData.isChecked else true,
                    binding.editLoginPhone.text.toString()
                )
            }

            override fun afterTextChanged(s: Editable) {
                // Parsed as (length ?: 0) >= 2, so null text counts as zero and is never colored.
                if (binding.editLoginPhone.text?.length ?: 0 >= 2) setSelectedCode()
            }
        })
    }

    private fun showErrorPhone(error: Boolean) {
        if (!error)
            // INVISIBLE keeps the label's space, so the layout does not shift when the error
            // appears.
            binding.enterPhoneError.visibility = View.INVISIBLE
        else {
            binding.enterPhoneError.text = getString(R.string.text_error_entered_phone)
            binding.enterPhoneError.visibility = View.VISIBLE
        }
    }

    private fun onEsiaLoginActivity() {
        val esiaUrl = viewModel.esiaUrl
        val esiaRedirectUrl = viewModel.esiaRedirectUrl

        // If either URL is blank the tap does nothing.
        if (esiaUrl.isNotBlank() && esiaRedirectUrl.isNotBlank()) {
            val intent = Intent(this@PhoneActivity, EsiaLoginActivity::class.java)
            intent.putExtra("ESIA_URL", esiaUrl)
            intent.putExtra("REDIRECT_URL", esiaRedirectUrl)
            resultLauncher.launch(intent)
        }
    }

    /**
     * Registered during construction as a property initializer, as registerForActivityResult
     * requires. Only RESULT_OK is handled, so a cancelled login is ignored.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                esiaRegistration(result.data)
            }
        }

    /**
     * Both the CODE and REDIRECT_URL extras are required. If either is missing, or data is null,
     * esiaAuth is not called.
     */
    private fun esiaRegistration(data: Intent?) {
        data?.let {
            var code: String? = null
            var redirectUrl: String? = null

            data.getStringExtra("CODE")?.let { code = it }
            data.getStringExtra("REDIRECT_URL")?.let { redirectUrl = it }

            if (code != null && redirectUrl != null)
                viewModel.esiaAuth(
                    code!!,
                    redirectUrl!!
                )
        }
    }

    /**
     * Keeps only the characters 0-9 and prefixes "+". For example, "8 (900) 111-22-33" becomes
     * "+89001112233", and empty text becomes just "+".
     */
    private fun correctPhone(): String {
        val str = binding.editLoginPhone.text.toString()
        return StringBuilder("+").also { sequence ->
            str.forEach {
                when (it) {
                    in '0'..'9' -> sequence.append(it)
                }
            }
        }.toString()
    }

    /**
     * Unlike the text watcher, this always passes the checkbox state, even while viewLicense is
     * hidden.
     */
    private fun checkEnabledSendButton() {
        viewModel.checkEnabledSendButton(
            binding.checkPersonalData.isChecked,
            binding.editLoginPhone.text.toString()
        )
    }

    /**
     * Passes the raw masked text, not the normalized output of correctPhone.
     */
    private fun onLoginPasswordActivity() {
        LoginPasswordActivity.open(
            context = this,
            phone = binding.editLoginPhone.text.toString(),
            progress = RegistrationProgress(1, RegistrationType.SET_PASSWORD.value)
        )
    }

    private fun onRegistrationDisabledActivity(message: String) {
        RegistrationDisabledActivity.open(this, message)
    }

    /**
     * The phone comes from the view model's emission, not from the field.
     */
    private fun goToRegistrationUseCase(phone: String) {
        ConfirmCodeActivity.open(
            this,
            RegistrationData(phone),
            UserActionEvent(UAEventType.REGISTRATION)
        )
    }

    private fun onPinCodeActivity() {
        PinCodeActivity.open(this, RegistrationProgress(1, RegistrationType.PIN_CODE.value))
    }

    private fun onRegistrationActivity(registrationData: RegistrationData) {
        RegistrationInfoActivity.open(
            this,
            registrationData,
            RegistrationProgress(1, RegistrationType.FULL.value)
        )
    }

    private fun onPhoneActivity(registrationData: RegistrationData) {
        ESIAPhoneActivity.open(this, registrationData)
    }
    override fun onStop() {
        super.onStop()
        // Stops focus callbacks while the activity is stopped. onStart restores the listener.
        binding.editLoginPhone.onFocusChangeListener = null
    }

    companion object {
        val TAG: String = PhoneActivity::class.java.name

        @JvmStatic
        fun open(context: Context, isClearBackStack: Boolean = false) {
            val intent = Intent(context, PhoneActivity::class.java)
            if (isClearBackStack)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

}
