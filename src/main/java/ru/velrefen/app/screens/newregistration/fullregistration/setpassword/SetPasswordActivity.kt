/*
 * Runs the password step of registration or password recovery. One of three open overloads
 * launches it, each putting a different set of extras plus the progress value. setViewModelData
 * hands whichever extras are present to the view model. Each keystroke triggers three checks,
 * whose LiveData results show or hide one rule indicator each. When the view model emits showLogin
 * or showSetPinCode, the screen opens PinCodeActivity with an advanced copy of the progress.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.setpassword

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivitySetPasswordBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

class SetPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivitySetPasswordBinding
    override val viewModel: SetPasswordViewModel by viewModels()
    /**
     * The as? cast gives null when the extra is missing or of another type, and the !! reads below
     * would then throw. Every open overload puts PROGRESS, so the extra is present when launched
     * through them.
     */
    private val progressRegistration: RegistrationProgress? by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun setContentView() {
        binding = ActivitySetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        // This runs first so the view model is initialised before any listener below can call into
        // it.
        setViewModelData()
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.nextButton.setOnClickListener { viewModel.setPassword(binding.password.text.toString()) }
        // Every text change rereads the whole field and runs all three checks. Their results come
        // back asynchronously through the observers set in subscribeToViewModel.
        binding.password.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                val passwordString = binding.password.text.toString()
                viewModel.passwordSameNumber(passwordString)
                viewModel.passwordSymbols(passwordString)
                viewModel.checkLengthPassword(passwordString)
            }
        })
    }


    /**
     * The observers follow this activity's lifecycle. Each boolean stream drives exactly one rule
     * indicator, and two different events lead to the PIN screen.
     */
    override fun subscribeToViewModel() = with(viewModel) {
        showLogin.observe(this@SetPasswordActivity) { onLoginActivity() }
        wrongSymbols.observe(this@SetPasswordActivity) { showErrorSymbol(it) }
        wrongSizePassword.observe(this@SetPasswordActivity) { showErrorSizePassword(it) }
        showSetPinCode.observe(this@SetPasswordActivity) { onPinCodeActivity() }
        sameNumber.observe(this@SetPasswordActivity) { showErrorSameCharNearby(it) }
    }

    /**
     * Extras a launch did not supply fall back to defaults. For example, the tmpToken overload
     * yields registrationData null, forgotPassword false and phone "".
     */
    private fun setViewModelData() {
        val registrationData = intent.getParcelableExtra<RegistrationData>(REGISTRATION_DATA)
        val forgotPassword = intent.getBooleanExtra(FORGOT_PASSWORD, false)
        val tmpToken = intent.getStringExtra(TMP_TOKEN)
        viewModel.init(registrationData, forgotPassword, tmpToken, phone)
    }

    /**
     * True makes the indicator INVISIBLE, which keeps its layout space so the rule list does not
     * shift. False makes it VISIBLE again.
     */
    private fun showErrorSizePassword(wrongSizePassword: Boolean) {
        if (wrongSizePassword) {
            binding.ruleFirstActive.isInvisible = true
        } else {
            binding.ruleFirstActive.isVisible = true
        }
    }

    private fun showErrorSymbol(wrongSymbols: Boolean) {
        if (wrongSymbols) {
            binding.ruleSecondActive.isInvisible = true
        } else {
            binding.ruleSecondActive.isVisible = true
        }
    }

    private fun showErrorSameCharNearby(sameNumber: Boolean) {
        if (sameNumber) {
            binding.ruleThirdActive.isInvisible = true
        } else {
            binding.ruleThirdActive.isVisible = true
        }
    }

    /**
     * Reached on showLogin, it opens the same destination as onPinCodeActivity, with the same
     * advanced progress.
     */
    private fun onLoginActivity() {
        // up() advances a copy of the progress before it is passed to the next screen.
        PinCodeActivity.open(this@SetPasswordActivity, progressRegistration!!.copy().apply { up() })
    }

    private fun onPinCodeActivity() {
        PinCodeActivity.open(this@SetPasswordActivity, progressRegistration!!.copy().apply { up() })
    }

    companion object {
        private const val REGISTRATION_DATA = "REGISTRATION_DATA"
        private const val FORGOT_PASSWORD = "FORGOT_PASSWORD"
        private const val TMP_TOKEN = "TMP_TOKEN"
        private const val PROGRESS = "PROGRESS"
        private const val PHONE = "PHONE"

        /**
         * Launches with full registration data, leaving FORGOT_PASSWORD, TMP_TOKEN and PHONE
         * unset.
         */
        @JvmStatic
        fun open(
            context: Context,
            registrationData: RegistrationData,
            progress: RegistrationProgress
        ) {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra(REGISTRATION_DATA, registrationData)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }

        /**
         * Launches with the forgot-password flag and a phone number, and no registration data or
         * token.
         */
        @JvmStatic
        fun open(
            context: Context,
            isForgotPassword: Boolean,
            phone: String,
            progress: RegistrationProgress
        ) {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra(FORGOT_PASSWORD, isForgotPassword)
            intent.putExtra(PHONE, phone)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }

        /**
         * Launches with only a temporary token and progress.
         */
        @JvmStatic
        fun open(
            context: Context,
            tmpToken: String,
            progress: RegistrationProgress
        ) {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra(TMP_TOKEN, tmpToken)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily from the intent on first use. A missing PHONE extra becomes an empty string
     * rather than null, so viewModel.init always receives a non-null phone.
     */
    private val phone: String by lazy {
        intent.getStringExtra(PHONE) ?: ""
    }
}
