/*
 * Collects an email address in the re-registration flow by implementing BaseActivity's
 * setContentView, initView and subscribeToViewModel hooks; binding is lateinit, so it must be
 * inflated before initView touches it. Local checks report problems through
 * viewModel.updateErrorEmailMessage, and the emailError observer shows them on the input field.
 * The send button also passes the text to viewModel.checkEmail. A setPassword value opens
 * SetPasswordActivity with that token and the progress. Other observers switch the screen to the
 * common-registration texts and attach the privacy link URL.
 */
package ru.velrefen.app.screens.newregistration.reregistration

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.activity.viewModels

import java.util.regex.Pattern

import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivitySetEmailBinding
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

class SetEmailActivity : BaseActivity() {

	override val viewModel: SetEmailViewModel by viewModels()

	/**
	 * This is null when the PROGRESS extra is missing or is not a RegistrationProgress. initView
	 * and onSetPasswordActivity dereference it with !!, so the activity has to be started through
	 * open().
	 */
	private val progressRegistration: RegistrationProgress? by lazy {
		intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
	}

	private lateinit var binding: ActivitySetEmailBinding

	override fun setContentView() {
		binding = ActivitySetEmailBinding.inflate(layoutInflater)
		setContentView(binding.root)
	}

	override fun initView() {
		viewModel.init(intent.getStringExtra(TMP_TOKEN) ?: "")

		binding.progressRegistration.progress = progressRegistration!!.current
		binding.progressRegistration.max = progressRegistration!!.max

		binding.btnBack.setOnClickListener { onBackPressed() }

		// checkCorrectEmail only posts an error message and does not stop the click, so checkEmail
		// runs whatever the local result was.
		binding.sendButton.setOnClickListener {
			checkCorrectEmail()

			viewModel.checkEmail(binding.email.text.toString())
		}

		binding.email.addTextChangedListener(object : SimpleTextWatcher() {
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				super.onTextChanged(s, start, before, count)
				// Any edit removes the shown error until the next check sets it again.
				clearError()
			}
		})

		// The listener reacts to the keyboard Done action or to any event delivered with a
		// key-down action, such as Enter on a hardware keyboard. Returning true consumes the
		// event. Unlike the send button, this path never calls checkEmail.
		binding.email.setOnEditorActionListener { _, i, keyEvent ->
			if (i == EditorInfo.IME_ACTION_DONE || keyEvent?.action == KeyEvent.ACTION_DOWN) {
				checkCorrectEmail()
				hideKeyboard()
				true
			} else {
				false
			}
		}
	}

	override fun subscribeToViewModel() {
		viewModel.setPassword.observe(this) {
			onSetPasswordActivity(it)
		}
		viewModel.emailError.observe(this) {
			showEmailError(it)
		}
		viewModel.showCommonRegistration.observe(this) {
			showCommonRegistration(it)
		}
		viewModel.termsUseService.observe(this) {
			initLicenseButton(it)
		}
	}

	/**
	 * Only a true value changes the texts; false leaves the layout as it was inflated.
	 */
	private fun showCommonRegistration(common: Boolean) {
		if (common) {
			binding.label.text = getString(R.string.text_please_enter_email)
			binding.sendButton.text = getString(R.string.button_continue)
			binding.hintEmail.visibility = View.GONE
			binding.emailLayout.hint = getString(R.string.text_email)
			binding.textPrivacyRule.visibility = View.VISIBLE
			binding.viewEmpty.visibility = View.GONE
		}
	}

	/**
	 * The listener is set again each time a URL arrives, so the latest value is used; until the
	 * first value arrives, no click listener is set.
	 */
	private fun initLicenseButton(url: String) {
		binding.textPrivacyRule.setOnClickListener {
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
		}
	}

	private fun clearError() {
		binding.emailLayout.error = null
	}

	private fun checkCorrectEmail() {
		binding.email.clearFocus()

		val email = binding.email.text.toString()
		if (email.isBlank()) {
			viewModel.updateErrorEmailMessage(getString(R.string.required_field))
			return
		}

		// Cyrillic letters are not allowed in the address
		val pattern = Pattern.compile("[\u0430-\u044f\u0410-\u042f\u0401\u0451]")
		if (pattern.matcher(email).find()) {
			viewModel.updateErrorEmailMessage(getString(R.string.text_email_contains_not_latin_char))
			return
		}

		if (!email.contains('@') || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			viewModel.updateErrorEmailMessage(getString(R.string.text_email_not_contains_symbol))
		} else {
			viewModel.updateErrorEmailMessage(null)
		}
	}

	private fun showEmailError(message: String?) {
		binding.emailLayout.error = message
	}

	/**
	 * token is the value posted through setPassword, not the temporary token this screen received.
	 */
	private fun onSetPasswordActivity(token: String) {
		// A copy of the progress is advanced, then passed on.
		SetPasswordActivity.open(this, token, progressRegistration!!.copy().apply { up() })
	}

	companion object {

		private const val TMP_TOKEN = "TMP_TOKEN"
		private const val PROGRESS = "PROGRESS"

		@JvmStatic
		fun open(context: Context, tmpToken: String, progress: RegistrationProgress) {
			val intent = Intent(context, SetEmailActivity::class.java)
			intent.putExtra(TMP_TOKEN, tmpToken)
			// The cast selects the Parcelable overload of putExtra, which progressRegistration
			// reads back under the same key.
			intent.putExtra(PROGRESS, progress as Parcelable)
			context.startActivity(intent)
		}
	}
}
