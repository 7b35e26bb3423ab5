/*
 * Collects a registrant's last, first and middle name, email, birthday and agreement flag, checks
 * them on the device and passes them to PersonalDataFullViewModel. The open helpers put a
 * FoundAccount and a RegistrationProgress into the extras, plus RegistrationData when one is
 * given, and initView loads these into the view model before it wires any listener. Field checks
 * run on editor actions, on focus loss and on the next button; each one only reports a flag or
 * message to the view model. subscribeToViewModel draws those results as hints, and it opens
 * SetPasswordActivity when showNextScreen delivers data.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView.OnEditorActionListener
import androidx.activity.viewModels
import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityPersonalDataFullBinding
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.utils.up

class PersonalDataFullActivity : BaseActivity() {

    /**
     * Both open overloads put ACCOUNT and PROGRESS. setViewModelData and initProgress dereference
     * these extras with !!, so starting this screen without them crashes at setup.
     */
    companion object {
        const val PROGRESS = "PROGRESS"
        const val ACCOUNT = "ACCOUNT"
        const val REGISTRATION_DATA = "REGISTRATION_DATA"

        @JvmStatic
        fun open(context: Context, foundAccount: FoundAccount, progress: RegistrationProgress) {
            Intent(context, PersonalDataFullActivity::class.java).apply {
                putExtra(ACCOUNT, foundAccount)
                putExtra(PROGRESS, progress)
            }.also {
                context.startActivity(it)
            }
        }

        /**
         * Use this overload when earlier answers exist. setViewModelData forwards
         * REGISTRATION_DATA to setRegistrationData only when the extra is present.
         */
        @JvmStatic
        fun open(context: Context,
                 data: RegistrationData,
                 foundAccount: FoundAccount,
                 progress: RegistrationProgress
        ) {
            Intent(context, PersonalDataFullActivity::class.java).apply {
                putExtra(ACCOUNT, foundAccount)
                putExtra(REGISTRATION_DATA, data)
                putExtra(PROGRESS, progress)
            }.also {
                context.startActivity(it)
            }
        }
    }

    private val viewModelDelegate: PersonalDataFullViewModel by viewModels()
    /**
     * Satisfies the base class property with the activity-scoped instance from viewModels(), so
     * the same view model survives configuration changes.
     */
    override val viewModel get() = viewModelDelegate
    private fun getProgressRegistration() = progressRegistrationData
    /**
     * Read once, on first access. The as? cast yields null if the extra is missing or has another
     * type, and every caller then applies !! to it.
     */
    private val progressRegistrationData: RegistrationProgress? by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    /**
     * Assigned in setContentView, which must run before initView or any observer touches binding.
     */
    private lateinit var binding: ActivityPersonalDataFullBinding

    override fun setContentView() {
        binding = ActivityPersonalDataFullBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        // Runs first so the view model already holds the account and any earlier data before a
        // listener or the next button can call it.
        setViewModelData()
        initEmailEditText()
        initFirstNameEditText()
        initLastNameEditText()
        initTextChangeListeners()
        initFocusedChangedListeners()
        initProgress()

        with(binding) {
            btnBack.setOnClickListener { onBackPressed() }
            yourBirthday.setOnClickListener { showDatePicker() }
            // All three checks run and then registration is always called, whatever they found.
            // The checks only post flags and messages, and the arguments go in the order last,
            // first, patronymic, email, agreement.
            nextButton.setOnClickListener {
                checkCorrectEmail()
                checkCorrectFirstName()
                checkCorrectLastName()
                viewModel.registration(
                    binding.lastName.text.toString(),
                    binding.firstName.text.toString(),
                    binding.patronymicName.text.toString(),
                    binding.email.text.toString(),
                    binding.checkAgreement.isChecked
                )
            }
        }
    }

    override fun subscribeToViewModel() {
        with(viewModel) {
            // The show handlers only turn errors on. Errors are cleared by the text watchers when
            // the user edits a field.
            emptyLastName.observe(this@PersonalDataFullActivity, ::showLastNameEmpty)
            emptyFirstName.observe(this@PersonalDataFullActivity, ::showFirstNameEmpty)
            emailError.observe(this@PersonalDataFullActivity) { showEmailError(it) }
            showNextScreen.observe(this@PersonalDataFullActivity, ::onSetPasswordActivity)
            // setText fires the field's TextWatcher, so prefilling a field also clears its error
            // hint.
            setEmail.observe(this@PersonalDataFullActivity) {
                binding.email.setText(it)
            }
            setFirstName.observe(this@PersonalDataFullActivity) {
                binding.firstName.setText(it)
            }
            setLastName.observe(this@PersonalDataFullActivity) {
                binding.lastName.setText(it)
            }
            setMiddleName.observe(this@PersonalDataFullActivity) {
                binding.patronymicName.setText(it)
            }
            // The licence button has no click handler until termsUseService delivers a URL.
            termsUseService.observe(this@PersonalDataFullActivity, ::initLicenseButton)
        }
    }


    private fun initProgress() {
        with(binding) {
            // Needs the PROGRESS extra; run just returns the progress value, and its current and
            // max are copied into the bar.
            progressRegistration.progress = progressRegistration.run {
                getProgressRegistration()!!.current
            }
            progressRegistration.max = progressRegistration.run {
                getProgressRegistration()!!.max
            }
        }
    }

    private fun initTextChangeListeners() {
        with(binding) {
            // Any edit hides the field's error at once. The field is checked again only on focus
            // loss, an editor action or the next button.
            firstName.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    clearFirstNameError()
                }
            })

            lastName.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    clearLastNameError()
                }
            })

            email.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    clearEmailError()
                }
            })
        }
    }

    private fun initEmailEditText() {
        // Consumes DONE, any key-down event, or an event whose key is BACK, after checking the
        // address. For any other action it clears focus, which fires the focus listener and so
        // runs the same check.
        binding.email.setOnEditorActionListener(OnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE
                        || event?.action == KeyEvent.ACTION_DOWN
                        || event?.keyCode == KeyEvent.KEYCODE_BACK)
            ) {
                checkCorrectEmail()
                hideKeyboard()
                return@OnEditorActionListener true
            }
            binding.email.clearFocus()
            false
        })
    }

    private fun initFirstNameEditText() {
        // Returning true for IME_ACTION_NEXT stops the default move to the next field.
        // checkCorrectFirstName clears focus instead, which fires the focus listener, so the check
        // can run twice in a row and post the same flag both times.
        binding.firstName.setOnEditorActionListener(OnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_NEXT
                        || event?.action == KeyEvent.ACTION_DOWN
                        )
            ) {
                checkCorrectFirstName()
                hideKeyboard()
                return@OnEditorActionListener true
            }
            binding.firstName.clearFocus()
            false
        })
    }

    private fun initLastNameEditText() {
        binding.lastName.setOnEditorActionListener(OnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_NEXT
                        || event?.action == KeyEvent.ACTION_DOWN
                        )
            ) {
                checkCorrectLastName()
                hideKeyboard()
                return@OnEditorActionListener true
            }
            binding.lastName.clearFocus()
            false
        })
    }

    /**
     * A check runs only when a field loses focus. Each check calls clearFocus itself, so tapping
     * elsewhere and pressing an editor action both end up here.
     */
    private fun initFocusedChangedListeners() {
        binding.firstName.setOnFocusChangeListener { _, hasFocus: Boolean ->
            if (!hasFocus) {
                checkCorrectFirstName()
            }
        }

        binding.lastName.setOnFocusChangeListener { _, hasFocus: Boolean ->
            if (!hasFocus) {
                checkCorrectLastName()
            }
        }

        binding.email.setOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus: Boolean ->
            if (!hasFocus) {
                checkCorrectEmail()
            }
        })
    }

    /**
     * isBlank treats empty text and whitespace-only text alike, so "   " reports true, meaning
     * empty.
     */
    private fun checkCorrectFirstName() {
        if (binding.firstName.text.toString().isBlank()) {
            viewModel.updateFirstNameMessage(true)
        } else {
            viewModel.updateFirstNameMessage(false)
        }
        binding.firstName.clearFocus()
    }

    private fun checkCorrectLastName() {
        if (binding.lastName.text.toString().isBlank()) {
            viewModel.updateLastNameMessage(true)
        } else {
            viewModel.updateLastNameMessage(false)
        }
        binding.lastName.clearFocus()
    }

    private fun setViewModelData() {
        // The account is required and is dereferenced with !! below. The registration data is
        // optional.
        val account = intent.getParcelableExtra<FoundAccount>(ACCOUNT)
        val data: RegistrationData? = intent.getParcelableExtra(REGISTRATION_DATA)
        with(viewModel) {
            init(account!!)
            if (data != null) {
                setRegistrationData(data)
            }
        }
    }

    private fun showDatePicker() {
        // Calendar months are zero-based. Setting year, month and day keeps the current time of
        // day from getInstance. A future date, for example tomorrow, gives compare 1: the error is
        // shown and neither the field nor the view model changes.
        DatesHelper.showDatePicker(this) { _, year, month, dayOfMonth ->
            val c = Calendar.getInstance()
            c[year, month] = dayOfMonth
            val selectDate = c.time
            val currentDate = Calendar.getInstance().time
            val compare = selectDate.compareTo(currentDate)
            if (compare >= 0) {
                binding.birthdayError.visibility = View.VISIBLE
            } else {
                binding.birthdayError.visibility = View.INVISIBLE
                binding.yourBirthday.setText(DatesHelper.getFormattedDate(selectDate))
                viewModel.setBirthday(selectDate)
            }
        }
    }

    /**
     * Only shows the error. false leaves the current state as it is, because clearing belongs to
     * the text watcher.
     */
    private fun showFirstNameEmpty(empty: Boolean) {
        if (empty) {
            binding.firstNameLayout.setHintTextColor(alertColor)
            binding.firstNameHint.visibility = View.VISIBLE
        }
    }

    private fun showLastNameEmpty(empty: Boolean) {
        if (empty) {
            binding.lastNameLayout.setHintTextColor(alertColor)
            binding.lastNameHint.visibility = View.VISIBLE
        }
    }

    /**
     * A null or blank message is ignored, so posting an empty message does not hide an error that
     * is already shown.
     */
    private fun showEmailError(message: String?) {
        if (!message.isNullOrBlank()) {
            binding.emailLayout.setHintTextColor(alertColor)
            binding.emailHint.text = message
            binding.emailHint.visibility = View.VISIBLE
        }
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
        // When isMoe is true the hint stays visible with a fixed informational text instead of
        // being hidden.
        if (viewModel.isMoe) {
            binding.emailHint.visibility = View.VISIBLE
            binding.emailHint.text = getString(R.string.mes_reg_email_moe)
        } else binding.emailHint.visibility = View.GONE
    }

    /**
     * The URL is parsed when the button is clicked and opened with ACTION_VIEW by whatever app
     * handles it.
     */
    private fun initLicenseButton(url: String) {
        binding.btnLicence.setOnClickListener {
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            ))
        }
    }



    private fun checkCorrectEmail() {
        binding.email.clearFocus()
        val email = binding.email.text.toString()
        if (email.isBlank()) {
            viewModel.updateErrorEmailMessage(getString(R.string.required_field))
        } else {
            // Cyrillic letters are not allowed in the address
            val pattern: Pattern = Pattern.compile("[а-яА-Я]")
            // find matches a single letter anywhere in the text, so one Cyrillic character is
            // enough.
            val matcher: Matcher = pattern.matcher(email)
            when {
                matcher.find() -> {
                    viewModel.updateErrorEmailMessage(getString(R.string.text_email_contains_not_latin_char))
                }
                // Only a well-formed address reaches the view model's check for use by another
                // user, which receives the message to post if the address is taken.
                email.contains('@') && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                    viewModel.checkUseEmailAnotherUser(email, getString(R.string.text_email_use_another_user))
                }
                else -> {
                    viewModel.updateErrorEmailMessage(getString(R.string.text_email_not_contains_symbol))
                }
            }
        }
    }

    /**
     * Called for each showNextScreen value. The up call applies to the copy, so the progress
     * object held here is not advanced.
     */
    private fun onSetPasswordActivity(registrationData: RegistrationData) {
        // The PROGRESS extra must be present here. A copy is passed to up before being handed to
        // the next screen.
        SetPasswordActivity.open(this, registrationData, getProgressRegistration()!!.copy().apply { up() })
    }
}
