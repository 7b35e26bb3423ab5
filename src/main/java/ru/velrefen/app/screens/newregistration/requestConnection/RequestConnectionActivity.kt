/*
 * Collects a first name, last name, phone number and email for a connection request tied to an
 * address passed in the intent. The view model validates the fields and reports back through
 * observed LiveData values: per-field errors and a sent signal. The activity puts each error on
 * its field's layout, and any edit to a field clears that error. When the request is sent, a
 * dialog is shown, and its button closes the screen through a matching request code.
 */
package ru.velrefen.app.screens.newregistration.requestConnection

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityRequestConnectionBinding
import ru.velrefen.utils.Mask
import ru.velrefen.utils.setMask

class RequestConnectionActivity : BaseActivity(),
    MessageIconDialog.DialogButtonClickListener {
    private lateinit var binding: ActivityRequestConnectionBinding

    companion object {
        const val ADDRESS = "ADDRESS"
        const val PHONE_NUMBER = "PHONE_NUMBER"

        @JvmStatic
        fun open(context: Context, address: String, phone: String) {
            val intent = Intent(context, RequestConnectionActivity::class.java)
            intent.putExtra(ADDRESS, address)
            intent.putExtra(PHONE_NUMBER, phone)
            context.startActivity(intent)
        }
    }

    /**
     * The view model is obtained with viewModels(), so it is scoped to this activity and survives
     * configuration changes.
     */
    override val viewModel: RequestConnectionViewModel by viewModels()

    /**
     * The lateinit binding is only assigned here, so this must run before initView and the
     * observers touch it. Otherwise they throw UninitializedPropertyAccessException.
     */
    override fun setContentView() {
        binding = ActivityRequestConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        setViewModelData()
        initEmailEditText()
        // Watchers are attached before the phone field is prefilled at the setText below, so that
        // prefill also fires clearPhoneNumber.
        initTextChangeListeners()
        binding.textUserAddress.text = intent.getStringExtra(ADDRESS)
        binding.editPhoneNumber.setMask(Mask.PHONE)
        binding.editPhoneNumber.setText(intent.getStringExtra(PHONE_NUMBER))
        binding.buttonBack.setOnClickListener { onBackPressed() }
        // Raw text of all four fields is passed unchecked. Validation happens in the view model,
        // which answers through the observers in subscribeToViewModel.
        binding.buttonSendRequestConnection.setOnClickListener {
            val firstName = binding.editName.text.toString()
            val lastName = binding.editLastName.text.toString()
            val phoneNumber = binding.editPhoneNumber.text.toString()
            val email = binding.editEmail.text.toString()
            viewModel.sendRequestConnection(firstName, lastName, phoneNumber, email)
        }
    }

    override fun subscribeToViewModel() {
        // A true value sets the required-field error and a false value changes nothing. Errors are
        // removed only by the text watchers.
        viewModel.emptyLastName.observe(this) { lastNameEmpty: Boolean? ->
            showLastNameEmpty(
                lastNameEmpty!!
            )
        }
        viewModel.emptyFirstName.observe(this) { firstNameEmpty: Boolean? ->
            showFirstNameEmpty(
                firstNameEmpty!!
            )
        }
        // Any null or blank message falls back to the generic required-field text, so every
        // emission leaves an error on the phone field.
        viewModel.phoneNumberError.observe(this) { phoneNumberError: String? ->
            showPhoneNumberEmpty(
                phoneNumberError
            )
        }
        viewModel.emailError.observe(this) { emailError: String? ->
            showEmailError(
                emailError
            )
        }
        // The emitted value is ignored; every emission shows the confirmation dialog again.
        viewModel.requestSent.observe(this) { requestSent() }
    }

    private fun setViewModelData() {
        // A missing extra becomes an empty string, so the view model always receives a non-null
        // address.
        val address = intent.getStringExtra(ADDRESS) ?: ""
        viewModel.setAddress(address)
    }

    private fun initTextChangeListeners() {
        // Each watcher clears only its own field's error, on any change, including programmatic
        // setText calls.
        binding.editName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearFirstNameError()
            }
        })
        binding.editLastName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearLastNameError()
            }
        })
        binding.editPhoneNumber.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearPhoneNumber()
            }
        })
        binding.editEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearEmailError()
            }
        })
    }

    private fun initEmailEditText() {
        // If event is null, or none of the three conditions hold, focus is cleared and false is
        // returned, leaving the action unconsumed. Otherwise the keyboard is hidden and the action
        // is consumed.
        binding.editEmail.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (event == null || !(actionId == EditorInfo.IME_ACTION_DONE || event.action == KeyEvent.ACTION_DOWN || event.keyCode == KeyEvent.KEYCODE_BACK)) {
                binding.editEmail.clearFocus()
                return@setOnEditorActionListener false
            } else {
                hideKeyboard()
                return@setOnEditorActionListener true
            }
        }
    }

    private fun showFirstNameEmpty(empty: Boolean) {
        if (empty) {
            binding.tilName.error = getString(R.string.text_enter_required_field_error)
        }
    }

    private fun showLastNameEmpty(empty: Boolean) {
        if (empty) {
            binding.tilLastName.error = getString(R.string.text_enter_required_field_error)
        }
    }

    private fun showPhoneNumberEmpty(message: String?) {
        if (!message.isNullOrBlank()) {
            binding.tilPhoneNumber.error = message
        } else {
            binding.tilPhoneNumber.error = getString(R.string.text_enter_required_field_error)
        }
    }

    /**
     * Messages map to three outcomes. A non-blank message such as "Invalid email" is shown as is.
     * An empty string "" gets the required-field text. A null or whitespace-only message such as "
     * " clears the error.
     */
    private fun showEmailError(message: String?) {
        if (!message.isNullOrBlank()) {
            binding.tilEmail.error = message
        } else if (message != null && message.isEmpty()) {
            binding.tilEmail.error = getString(R.string.text_enter_required_field_error)
        } else {
            binding.tilEmail.error = null
        }
    }

    private fun clearFirstNameError() {
        binding.tilName.error = null
    }

    private fun clearLastNameError() {
        binding.tilLastName.error = null
    }

    private fun clearPhoneNumber() {
        binding.tilPhoneNumber.error = null
    }

    private fun clearEmailError() {
        binding.tilEmail.error = null
    }

    /**
     * Request code 1230 ties this dialog to onButtonClicked, which finishes the activity when that
     * code comes back.
     */
    fun requestSent() {
        showIconMessage(
            R.drawable.ic_application_accept,
            getString(R.string.text_application_accepted),
            getString(R.string.text_we_review_your_application_and_call),
            getString(R.string.text_ok_wait_answer),
            1230
        )
    }

    override fun onButtonClicked(requestCode: Int) {
        // Button clicks from dialogs with any other request code are ignored.
        if (requestCode == 1230) {
            finish()
        }
    }
}
