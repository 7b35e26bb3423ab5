/*
 * Handles the login step of registration, where the user enters a phone number and a password.
 * `open()` passes in the phone and a registration progress object, and the screen shows them in
 * the login field and progress bar. The next button sends both fields to the view model. The
 * screen reacts to three view model streams: a token opens the PIN code screen, validation flags
 * put error text on the fields, and an attempt-limit countdown locks the inputs. `binding` is
 * lateinit, so `setContentView()` must run before `initView()`.
 */
package ru.velrefen.app.screens.newregistration.login

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.forgotpassword.ForgotPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityLoginPasswordBinding
import ru.velrefen.domain.models.login.ValidateField
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.correctPhoneWithSeparates
import ru.velrefen.utils.up

class LoginPasswordActivity : BaseActivity() {

    companion object {
        private const val PHONE = "PHONE"
        private const val PROGRESS = "PROGRESS"

        @JvmStatic
        fun open(context: Context, phone: String?, errorRequest: Boolean = false, progress: RegistrationProgress) {
            val intent = Intent(context, LoginPasswordActivity::class.java)
            intent.putExtra(PHONE, phone)
            intent.putExtra(PROGRESS, progress)
            if (errorRequest) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityLoginPasswordBinding
    override val viewModel: LoginPasswordViewModel by viewModels()
    /**
     * A missing extra becomes an empty string, so the phone formatter and `savePhone` never
     * receive null.
     */
    private val phone: String by lazy { intent.getStringExtra(PHONE) ?: "" }
    /**
     * The safe cast yields null when the extra is absent or of another type. `initView()` and
     * `onPinCodeActivity()` both use `!!` on it, so callers must always pass a progress.
     */
    private val progressRegistration: RegistrationProgress? by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun setContentView() {
        binding = ActivityLoginPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        phone
        binding.login.setText(phone.correctPhoneWithSeparates())
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.nextButton.setOnClickListener { checkCorrectFields() }
        binding.forgotPassword.setOnClickListener { onForgotPasswordActivity() }
        binding.password.requestFocus()
        showKeyboard(binding.password)

        binding.login.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearError()
            }

        })

        binding.password.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearError()
            }
        })
    }

    override fun subscribeToViewModel() {
        // The phone is given to the view model before any observer is attached.
        viewModel.savePhone(phone)
        viewModel.token.observe(this, { token: String? ->
            onPinCodeActivity()
        })
        // Any `ValidateField` value reaching this observer goes to `validateState`, which only
        // sets errors. Moving on to the next screen depends only on the token stream.
        viewModel.validateState.observe(this, { validateField: ValidateField ->
            validateState(validateField)
        })
        viewModel.countNextEnterPassword.observe(this, { countPasswordLimit(it) })
    }

    private fun checkCorrectFields() {
        viewModel.validate(binding.login.text.toString(), binding.password.text.toString())
    }

    private fun clearError() {
        binding.passwordLayout.error = null
        binding.loginLayout.error = null
    }

    /**
     * The three checks are independent rather than else-if. If the login is both empty and marked
     * incorrect, the incorrect-login text replaces the required-field text.
     */
    private fun validateState(state: ValidateField) {
        if (state.isLoginEmpty) {
            binding.loginLayout.error = getString(R.string.required_field)
        }
        if (state.isPasswordEmpty) {
            binding.passwordLayout.error = getString(R.string.required_field)
        }
        if (!state.isLoginCorrect) {
            binding.loginLayout.error = getString(R.string.login_incorrect)
        }
    }

    // Locks input while the attempt limit countdown runs and shows the remaining time as m:ss
    private fun countPasswordLimit(seconds: Long) {
        // Zero means the countdown has ended, so the banner is hidden and every input is enabled
        // again.
        if (seconds == 0L) {
            binding.error.visibility = View.GONE
            binding.nextButton.isEnabled = true
            binding.nextButton.isClickable = true
            binding.password.isEnabled = true
            binding.login.isEnabled = true
        } else {
            // Minutes and zero-padded seconds, so 125 seconds becomes "2:05".
            val value = String.format("%d:%02d", seconds / 60, seconds % 60)
            binding.error.text = getString(R.string.number_of_attempt_exceeded, value)
            // Only the first nonzero tick locks the inputs and shows the banner. Later ticks just
            // refresh the time text.
            if (binding.error.visibility != View.VISIBLE) {
                binding.nextButton.isEnabled = false
                binding.nextButton.isClickable = false
                binding.password.isEnabled = false
                binding.login.isEnabled = false
                binding.error.visibility = View.VISIBLE
            }
        }
    }

    private fun onPinCodeActivity() {
        // `up()` is applied to a copy, so the progress held by this screen is not changed by
        // moving on.
        PinCodeActivity.open(this, progressRegistration!!.copy().apply { up() })
    }

    private fun onForgotPasswordActivity() {
        ForgotPasswordActivity.open(this)
    }
}
