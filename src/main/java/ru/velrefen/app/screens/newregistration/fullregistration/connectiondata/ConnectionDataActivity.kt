/*
 * Collects a new user's connection details (names, address, flat, email and a notification choice)
 * and passes them to ConnectionDataViewModel for sending. Text watchers clear each field's error
 * state as the user types. The email is checked locally when Next is pressed, when the field loses
 * focus and on the editor action; only after that is the view model asked whether another user
 * already has it. The view model's events become error hints, the license link and a success
 * dialog, and confirming that dialog opens PhoneActivity. setContentView must run before initView
 * and every handler, because they all read the lateinit binding.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.connectiondata

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import java.util.regex.Pattern
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityConnectionDataBinding

class ConnectionDataActivity : BaseActivity() {

    override val viewModel: ConnectionDataViewModel by viewModels()

    /**
     * Assigned only in setContentView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityConnectionDataBinding

    override fun setContentView() {
        binding = ActivityConnectionDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        binding.btnBack.setOnClickListener { onBackPressed() }

        binding.email.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                clearEmailError()
            }
        })
        binding.firstName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                clearFirstNameError()
            }
        })
        binding.lastName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                clearLastNameError()
            }
        })
        binding.yourAddress.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                clearAddressError()
            }
        })

        // sendData is called whatever checkCorrectEmail finds; the local check only posts error
        // text through the view model and does not stop the send.
        binding.nextButton.setOnClickListener(View.OnClickListener {
            checkCorrectEmail()

            viewModel.sendData(
                binding.lastName.text.toString(),
                binding.firstName.text.toString(),
                binding.patronymicName.text.toString(),
                binding.yourAddress.text.toString(),
                binding.flat.text.toString(),
                binding.email.text.toString(),
                binding.checkNotification.isChecked
            )
        })
        binding.email.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus: Boolean ->
            // При потере фокуса проверяется email
            if (!hasFocus) {
                checkCorrectEmail()
            }
        }
        // Returns true to consume the event when the action is Done or a key-down event arrives.
        // For soft-keyboard actions event may be null, and then the ?. comparison is simply false.
        binding.email.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.action == KeyEvent.ACTION_DOWN
            ) {
                checkCorrectEmail()
                hideKeyboard()
                true
            } else false
        }
    }

    override fun subscribeToViewModel() {
        viewModel.emptyFirstName.observe(this, { showFirstNameEmpty() })
        viewModel.emptyLastName.observe(this, { showLastNameEmpty() })
        viewModel.emptyYourAddress.observe(this, { showAddressEmpty() })
        // emailError carries a String, which becomes the hint text.
        viewModel.emailError.observe(this, (this::showEmailEmpty))
        viewModel.requestSent.observe(this, { createSuccessDialog().show() })
        // termsUseService delivers the URL; until it arrives the license button has no click
        // listener.
        viewModel.termsUseService.observe(this, (this::initLicenseButton))
    }

    private fun showFirstNameEmpty() {
        binding.firstNameHint.visibility = View.VISIBLE
        binding.firstNameLayout.setHintTextColor(alertColor)
    }

    private fun showLastNameEmpty() {
        binding.lastNameHint.visibility = View.VISIBLE
        binding.lastNameLayout.setHintTextColor(alertColor)
    }

    /**
     * Unlike the name fields, the address hint stays visible; only its text and colour switch
     * between the required-field message and the normal hint, and clearAddressError switches them
     * back.
     */
    private fun showAddressEmpty() {
        binding.addressHint.text = getString(R.string.required_field)
        binding.yourAddressLayout.setHintTextColor(alertColor)
        binding.addressHint.setTextColor(alertColor)
    }

    private fun showEmailEmpty(message: String) {
        binding.emailHint.text = message
        binding.emailHint.visibility = View.VISIBLE
        binding.emailLayout.setHintTextColor(alertColor)
    }

    private fun clearAddressError() {
        binding.addressHint.text = getString(R.string.text_address_hint)
        binding.yourAddressLayout.setHintTextColor(mainTextColor)
        binding.addressHint.setTextColor(mainTextColor)
    }

    private fun clearFirstNameError() {
        binding.firstNameLayout.setHintTextColor(mainTextColor)
        binding.firstNameHint.visibility = View.GONE
    }

    private fun clearLastNameError() {
        binding.lastNameLayout.setHintTextColor(mainTextColor)
        binding.lastNameHint.visibility = View.GONE
    }

    private fun clearEmailError() {
        binding.emailLayout.setHintTextColor(mainTextColor)
        // When isMoe is set, clearing an error keeps the hint visible with its own message instead
        // of hiding it.
        if (viewModel.isMoe) {
            binding.emailHint.visibility = View.VISIBLE
            binding.emailHint.text = getString(R.string.mes_reg_email_moe)
        } else {
            binding.emailHint.visibility = View.GONE
        }
    }

    private fun initLicenseButton(url: String) {
        binding.btnLicence.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    private fun checkCorrectEmail() {
        // If the field is focused, clearing focus fires the focus listener, which runs this check
        // once more. On that nested call the field is no longer focused, so it goes no deeper.
        binding.email.clearFocus()
        val email = binding.email.text.toString()
        // isBlank also treats whitespace-only input such as "  " as empty.
        if (email.isBlank()) {
            viewModel.updateErrorEmailMessage(getString(R.string.required_field))
            return
        }
        // проверяем что email не содержит русские буквы
        val p = Pattern.compile("[а-яА-Я]")
        val m = p.matcher(email)
        if (m.find()) {
            viewModel.updateErrorEmailMessage(getString(R.string.text_email_contains_not_latin_char))
            return
        }
        // проверку на имейл
        if (!email.contains('@') || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            viewModel.updateErrorEmailMessage(getString(R.string.text_email_not_contains_symbol))
            return
        }
        // Reached only after all three local checks pass. The message text is handed to the view
        // model along with the address.
        val messageError = getString(R.string.text_email_use_another_user)
        viewModel.checkUseEmailAnotherUser(email, messageError)
    }

    /**
     * A new dialog is built from the custom layout for each requestSent event. Its OK button
     * dismisses the dialog before navigating.
     */
    private fun createSuccessDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        val view: LinearLayout =
            layoutInflater.inflate(R.layout.dialog_request_accepted, null) as LinearLayout
        builder.setView(view)
        val dialog = builder.create()
        val buttonOk: Button = view.findViewById(R.id.next_button)
        buttonOk.setOnClickListener {
            dialog.dismiss()
            onPhoneActivity()
        }
        return dialog
    }

    private fun onPhoneActivity() {
        val intent = Intent(applicationContext, PhoneActivity::class.java)
        // If PhoneActivity is already in the task, the activities above it are finished and that
        // instance is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object {
        /**
         * Key under which open stores the phone number extra.
         */
        @JvmField
        val PHONE = "PHONE"

        /**
         * JvmStatic lets Java callers write ConnectionDataActivity.open without going through
         * Companion.
         */
        @JvmStatic
        fun open(context: Context, phone: String) {
            val intent = Intent(context, ConnectionDataActivity::class.java)
            intent.putExtra(PHONE, phone)
            context.startActivity(intent)
        }
    }
}
