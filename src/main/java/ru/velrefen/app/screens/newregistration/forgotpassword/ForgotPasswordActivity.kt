/*
 * Asks for a phone number to reset a password and moves to code confirmation. initView prepares a
 * masked phone field prefilled with the hint text, focuses it and opens the keyboard. A text
 * watcher colours the first two characters and enables the send button once the text reaches 16
 * characters. Sending passes the phone, normalised by correctPhoneWithPlus, to the ViewModel's
 * findUser. showSmsScreen then opens ConfirmCodeActivity with RegistrationData(phone) and a
 * RESET_PASSWORD event. The focus listener is attached in onStart and detached in onStop.
 */
package ru.velrefen.app.screens.newregistration.forgotpassword

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View.OnFocusChangeListener
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityForgotPasswordBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.domain.data.network.dto.UAEventType
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.utils.Mask
import ru.velrefen.utils.correctPhoneWithPlus
import ru.velrefen.utils.setMask

class ForgotPasswordActivity : BaseActivity() {
    private lateinit var binding: ActivityForgotPasswordBinding
    private val viewModelDelegate: ForgotPasswordViewModel by viewModels()
    /**
     * Built in initView; onStart reads it, so it throws if the listener has not been built yet.
     */
    private lateinit var editPhoneFocusChangeListener: OnFocusChangeListener

    override val viewModel: ForgotPasswordViewModel get() = viewModelDelegate

    override fun onStart() {
        super.onStart()
        // Reattached on every start because onStop clears it.
        binding.editLoginPhone.onFocusChangeListener = editPhoneFocusChangeListener
    }

    override fun setContentView() {
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        initPhoneEditText()
        binding.sendButton.setOnClickListener { sendPhoneNumber() }
        binding.btnBack.setOnClickListener { onCancel() }
    }

    override fun subscribeToViewModel() {
        viewModel.showSmsScreen.observe(this) { phone ->
            onConfirmCodeActivity(
                phone
            )
        }
    }

    private fun sendPhoneNumber() {
        viewModel.findUser(correctPhoneWithPlus(binding.editLoginPhone.text.toString()))
    }

    private fun initPhoneEditText() {
        binding.editLoginPhone.setMask(Mask.PHONE)
        // The hint string is set as real text, so it counts toward the two-character and
        // 16-character checks in the watcher.
        binding.editLoginPhone.setText(getString(R.string.text_phone_hint))
        initEditPhoneFocusChangedListener()
        initPhoneTextChangedListener()
        binding.editLoginPhone.requestFocus()
        showKeyboard(binding.editLoginPhone)
    }

    private fun initEditPhoneFocusChangedListener() {
        // Moves the cursor to the end on gaining focus, and on losing it while text remains;
        // losing focus with an empty field does nothing.
        editPhoneFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && (binding.editLoginPhone.text == null || binding.editLoginPhone.text!!
                    .isEmpty())
            ) {
                return@OnFocusChangeListener
            }
            binding.editLoginPhone.setSelection(binding.editLoginPhone.length())
        }
    }

    private fun initPhoneTextChangedListener() {
        binding.editLoginPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The span covers positions 0 to 2, so setSpan would throw
                // IndexOutOfBoundsException on shorter text; this length check prevents that.
                if (binding.editLoginPhone.text != null &&
                    binding.editLoginPhone.text!!.length >= 2
                ) {
                    setSelectedCode()
                }
                // The button is enabled once the masked phone number is complete
                binding.sendButton.isEnabled = s.toString().length >= 16
            }
        })
    }

    // Highlights the country code prefix of the phone number
    private fun setSelectedCode() {
        // Reapplied on each edit. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from
        // taking the colour.
        binding.editLoginPhone.text?.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.on_bkg_accent)),
            0,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun onConfirmCodeActivity(phone: String) {
        // The confirm screen gets only the phone number, wrapped in a new RegistrationData.
        ConfirmCodeActivity.open(
            this, RegistrationData(phone), UserActionEvent(
                UAEventType.RESET_PASSWORD
            ), true
        )
    }

    private fun onCancel() {
        // finish() follows the back handling so the screen is closed either way.
        onBackPressed()
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the listener pairs with onStart, which sets it again.
        binding.editLoginPhone.onFocusChangeListener = null
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            // Starts the screen with no extras; it needs no input.
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
