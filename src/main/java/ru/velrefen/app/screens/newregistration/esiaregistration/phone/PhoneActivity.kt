/*
 * Collects a phone number during registration and routes the user to the next screen based on what
 * PhoneViewModel reports. The RegistrationData from the launching intent goes to the view model
 * first. The binding is created in setContentView and must exist before initView,
 * subscribeToViewModel, onStart or any listener use it. Typing and ticking the consent checkbox
 * ask the view model to re-evaluate the send button, and sending posts a digits-only "+"-prefixed
 * number. The view model's LiveData outputs then open the login, registration-disabled or
 * confirm-code screen.
 */
package ru.velrefen.app.screens.newregistration.esiaregistration.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.screens.newregistration.login.LoginPasswordActivity
import ru.velrefen.app.screens.newregistration.registrationdisabled.RegistrationDisabledActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.data.ModelError
import ru.velrefen.databinding.ActivityPhoneEsiaBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.domain.models.progress.RegistrationType
import ru.velrefen.modern.domain.data.network.dto.UAEventType
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.utils.Mask
import ru.velrefen.utils.setMask

class PhoneActivity : BaseActivity() {

    override val viewModel: PhoneViewModel by viewModels()

    private lateinit var binding: ActivityPhoneEsiaBinding
    private lateinit var editPhoneFocusChangeListener: View.OnFocusChangeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra may be absent, in which case null is handed to the view model unchanged.
        val data: RegistrationData? = intent.getParcelableExtra(REGISTRATION_DATA)
        viewModel.setRegistrationData(data)
    }

    override fun onStart() {
        super.onStart()
        // The listener is built by initView through initPhoneEditText; reading this lateinit
        // before that would throw. It is attached here and detached in onStop so it is active only
        // while the screen is started.
        binding.editLoginPhone.onFocusChangeListener = editPhoneFocusChangeListener
    }

    override fun setContentView() {
        binding = ActivityPhoneEsiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        viewModel.initView()
        initPhoneEditText()
        // The mask and text watcher are installed before this call, so the initial text passes
        // through them. This triggers a send-button check and, with at least two characters, the
        // prefix highlight.
        binding.editLoginPhone.setText(getString(R.string.text_phone_hint))
        binding.checkPersonalData.setOnClickListener { checkEnabledSendButton() }
        // Sends the normalized form, so masking characters never reach the view model.
        binding.sendButton.setOnClickListener { viewModel.sendPhone(correctPhone()) }
        binding.licenceMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun subscribeToViewModel() {
        viewModel.enabledButton.observe(this) { binding.sendButton.isEnabled = it }
        // Loading the instance is only a first step; its success immediately starts the user
        // lookup.
        viewModel.successInstanceLoaded.observe(this) { viewModel.findUser() }
        viewModel.registrationResponseError.observe(this) { checkRegistrationError(it) }
        viewModel.showLoginActivity.observe(this) { onLoginPasswordActivity() }
        viewModel.showRegistrationEnabled.observe(this) { onRegistrationDisabledActivity(it) }
        viewModel.showAisRegistration.observe(this) { onConfirmCodeActivity(it) }
        viewModel.errorPhone.observe(this) { showErrorPhone(it) }
    }

    /**
     * Called on each checkbox click with the normalized phone, so toggling consent re-evaluates
     * the button without any text change.
     */
    private fun checkEnabledSendButton() = viewModel.checkEnabledSendButton(
        binding.checkPersonalData.isChecked,
        correctPhone()
    )

    private fun initPhoneEditText() {
        binding.editLoginPhone.setMask(Mask.PHONE)
        initEditPhoneFocusChangedListener()
        // Puts the caret after any existing text so typing continues the number.
        binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
        showKeyboard(binding.editLoginPhone)
        initPhoneTextChangedListener()
    }

    private fun initEditPhoneFocusChangedListener() {
        editPhoneFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus && binding.editLoginPhone.text.isNullOrEmpty()) return@OnFocusChangeListener
                binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
            }
    }

    // Highlights the first two characters (country code) of the phone field
    private fun setSelectedCode() = binding.editLoginPhone.text?.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                this,
                R.color.on_bkg_accent
            )
        ),
        0, 2, 0x21
    )

    private fun initPhoneTextChangedListener() {
        binding.editLoginPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Unlike the checkbox path, this passes the raw field text, including any mask
                // formatting.
                viewModel.checkEnabledSendButton(
                    binding.checkPersonalData.isChecked,
                    binding.editLoginPhone.text.toString()
                )
            }

            override fun afterTextChanged(editable: Editable) {
                // The span covers indexes 0 to 2, so it is applied only when at least two
                // characters exist; setting a span past the end of an Editable throws. A new span
                // is added after every change.
                binding.editLoginPhone.text?.let { phoneText ->
                    if (phoneText.length >= 2) setSelectedCode()
                }
            }
        })
    }

    // Keeps only ASCII digits of the entered phone, prefixed with '+'
    private fun correctPhone() =
        binding.editLoginPhone.text.toString().filter { it in '0'..'9' }.let { "+$it" }

    private fun showErrorPhone(error: Boolean) {
        when {
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
            // shift when the error toggles.
            !error -> binding.enterPhoneError.visibility = View.INVISIBLE
            else -> {
                binding.enterPhoneError.text = getString(R.string.text_error_entered_phone)
                binding.enterPhoneError.visibility = View.VISIBLE
            }
        }
    }

    private fun checkRegistrationError(error: ModelError) =
        viewModel.checkRegistrationError(error)

    /**
     * Passes the field text as displayed rather than the normalized number, with a
     * RegistrationProgress built from 1 and the SET_PASSWORD type value.
     */
    private fun onLoginPasswordActivity() =
        LoginPasswordActivity.open(
            this,
            binding.editLoginPhone.text.toString(),
            progress = RegistrationProgress(
                1,
                RegistrationType.SET_PASSWORD.value
            )
        )

    private fun onRegistrationDisabledActivity(message: String) =
        RegistrationDisabledActivity.open(this, message)

    private fun onConfirmCodeActivity(registrationData: RegistrationData) =
        ConfirmCodeActivity.open(
            this,
            registrationData,
            uaEvent = UserActionEvent(UAEventType.REGISTRATION),
            isForgotPassword = false,
            isEsiaRegistration = true
        )

    override fun onStop() {
        super.onStop()
        binding.editLoginPhone.onFocusChangeListener = null
    }


    companion object {
        private const val REGISTRATION_DATA = "REGISTRATION_DATA"

        /**
         * Writes the data under the same key that onCreate reads, then starts the activity from
         * the given context.
         */
        @JvmStatic
        fun open(context: Context, data: RegistrationData) =
            Intent(context, PhoneActivity::class.java).apply {
                putExtra(REGISTRATION_DATA, data)
            }.run { context.startActivity(this) }
    }
}
