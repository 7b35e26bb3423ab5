/*
 * Screen where the user enters the confirmation code sent to their phone. open packs the
 * registration data and flags into the intent, and its extras feed the view model factory.
 * Completing the pin field hands the code to the view model, whose live data drive the countdown,
 * the repeat button, the header text and which registration screen opens next. A CountDownTimer
 * owned by the activity counts down before a new code may be requested and is cancelled on
 * destroy.
 */
package ru.velrefen.app.screens.newregistration.confirmcode

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.AisMainActivity
import ru.velrefen.app.screens.newregistration.address.SelectingAddressActivity
import ru.velrefen.app.screens.newregistration.fullregistration.addresses.AddressEnterActivity
import ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.databinding.ActivityConfirmCode2Binding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.domain.models.progress.RegistrationType
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

class ConfirmCodeActivity : BaseActivity() {

    companion object {

        private const val interval = 1000L

        /**
         * The extras bundle built here is what the view model factory later receives; launching
         * without extras makes the !! on intent.extras throw.
         */
        @JvmStatic
        fun open(
            context: Context,
            regData: RegistrationData,
            uaEvent: UserActionEvent,
            isForgotPassword: Boolean = false,
            isEsiaRegistration: Boolean = false
        ) {
            context.startActivity(
                Intent(context, ConfirmCodeActivity::class.java)
                    .putExtra("REGISTRATION_DATA", regData)
                    .putExtra("USER_ACTION_EVENT", uaEvent)
                    .putExtra("FORGOT_PASSWORD", isForgotPassword)
                    .putExtra("ESIA_REGISTRATION", isEsiaRegistration)
            )
        }
    }

    override val viewModel: ConfirmCodeViewModel by viewModels {
        ConfirmCodeViewModelFactory(intent.extras!!)
    }

    /**
     * At most one countdown runs: startTimer cancels the previous one, and onDestroy cancels and
     * clears it so no tick or finish callback reaches the binding or view model afterwards.
     */
    private var timer: CountDownTimer? = null
    private lateinit var binding: ActivityConfirmCode2Binding

    override fun setContentView() {
        binding = ActivityConfirmCode2Binding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun initView() {
        viewModel.initView()
        binding.run {
            pinPass.hiddenEditText.requestFocus()
            showKeyboard(pinPass.hiddenEditText)
            // Completing the pin sends the code for checking; a wrong code comes back through
            // errorCode, which marks the pin field as an error.
            pinPass.setOnPinCompleteListener { viewModel.checkConfirmCode(it) }
            repeatButton.setOnClickListener { sendConfirmCode() }
            btnBack.setOnClickListener { finish() }
        }
    }

    override fun subscribeToViewModel() {
        viewModel.run {
            timerStart.observe(this@ConfirmCodeActivity) { startTimer(it) }
            enabledRepeatButton.observe(this@ConfirmCodeActivity) { setRepeatEnabled(it) }
            messageVisibility.observe(this@ConfirmCodeActivity) { setMessageVisibility(it) }
            errorCode.observe(this@ConfirmCodeActivity) { binding.pinPass.showError() }
            confirmCodeDesc.observe(this@ConfirmCodeActivity) { onConfirmationTypeChange(it) }
            showNewPassword.observe(this@ConfirmCodeActivity) { gotoNewPassword(it) }
            showAddressesRegistration.observe(this@ConfirmCodeActivity) { gotoAddressRegistration(it) }
            showEsiaRegistration.observe(this@ConfirmCodeActivity) { gotoEsiaRegistration(it) }
            showFullRegistration.observe(this@ConfirmCodeActivity) { gotoFullRegistration(it) }
            showQrOrPersonalAccountRegistration.observe(this@ConfirmCodeActivity) { gotoQrOrPersonalAccountRegistration(it) }
        }
    }

    private fun sendConfirmCode() {
        viewModel.run {
            // The button is disabled before the request so it cannot be pressed again; in this
            // class it is re-enabled only by the timer's onFinish or an enabledRepeatButton value
            // from the view model.
            setEnabledRepeatButton(false)
            sendConfirmationCode()
        }
    }

    private fun setMessageVisibility(visibility: Int) {
        binding.mesRepeat.visibility = visibility
    }

    private fun setRepeatEnabled(enabled: Boolean) {
        binding.repeatButton.isEnabled = enabled
    }

    private fun startTimer(seconds: Int) {
        timer?.cancel()
        viewModel.setVisibilityMesRepeat(View.VISIBLE)
        // seconds is converted to milliseconds, e.g. 60 gives a 60000 ms countdown ticking every
        // second; onTick truncates, so 59800 ms left shows 59.
        timer = object : CountDownTimer((seconds * 1000).toLong(), interval) {
            override fun onTick(millisUntilFinished: Long) {
                val sec = millisUntilFinished / 1000
                binding.mesRepeat.text = "${getString(R.string.timer_sms_text)} $sec"
            }

            override fun onFinish() {
                // When the countdown ends, the repeat button is enabled again and the countdown
                // message is hidden, both set through the view model.
                viewModel.run {
                    setEnabledRepeatButton(true)
                    setVisibilityMesRepeat(View.INVISIBLE)
                }
            }
        }.also { it.start() }
    }

    /**
     * Every navigation below starts its flow with RegistrationProgress at step 1. They differ only
     * in the target screen, the RegistrationType and how much of the data they pass; this one
     * passes the full data.
     */
    private fun gotoFullRegistration(it: RegistrationData) {
        AddressEnterActivity.open(
            this,
            it,
            RegistrationProgress(1, RegistrationType.NEW.value)
        )
    }

    /**
     * Only the phone number is carried over to this flow.
     */
    private fun gotoQrOrPersonalAccountRegistration(it: RegistrationData) {
        AisMainActivity.open(
            this,
            it.phone,
            RegistrationProgress(1, RegistrationType.AIS.value)
        )
    }

    private fun gotoNewPassword(it: RegistrationData) {
        SetPasswordActivity.open(
            this,
            true,
            it.phone,
            RegistrationProgress(1, RegistrationType.FORGOT_PASSWORD.value)
        )
    }

    private fun gotoEsiaRegistration(it: RegistrationData) {
        RegistrationInfoActivity.open(
            this,
            it,
            RegistrationProgress(1, RegistrationType.FULL.value)
        )
    }

    private fun gotoAddressRegistration(registrationData: RegistrationData) {
        // Unlike the other navigations, this one also forwards the view model's registration
        // settings.
        SelectingAddressActivity.open(
            this,
            registrationData,
            viewModel.registrationSettings,
            RegistrationProgress(1, RegistrationType.FULL_WITH_ADDRESS_LIST.value)
        )
    }

    private fun onConfirmationTypeChange(confirmationType: CodeConfirmationType) {
        // The when is an expression, so every CodeConfirmationType needs a branch; the header is
        // made visible only after its text is set.
        binding.header.text = when (confirmationType) {
            CodeConfirmationType.SMS -> R.string.new_registration_confirm_code_sms
            CodeConfirmationType.FLASH_CALL -> R.string.new_registration_confirm_code_phone
        }.let { resources.getString(it) }
        binding.header.visibility = View.VISIBLE
    }
}
