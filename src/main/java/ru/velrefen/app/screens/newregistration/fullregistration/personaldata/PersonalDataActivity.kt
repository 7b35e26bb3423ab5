/*
 * Collects first name, last name and email as one step of a multi-screen registration, then hands
 * off to SetPasswordActivity. open() packs the RegistrationData and RegistrationProgress into the
 * intent. initView passes the data to PersonalDataViewModel and draws the progress bar from the
 * progress. Pressing next sends the three texts to the view model, whose LiveData either flags
 * field errors or signals the next screen. Typing in a field clears that field's error, so an
 * error lasts only until the user edits it.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.personaldata

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityPersonalDataBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

@Suppress("DEPRECATION")
class PersonalDataActivity : BaseActivity() {

    /**
     * Extra keys shared by open() and the reads in this activity, so both sides must use these
     * same constants.
     */
    companion object {
        const val REGISTRATION_DATA = "REGISTRATION_DATA"
        const val PROGRESS = "PROGRESS"

        @JvmStatic
        fun open(context: Context, registrationData: RegistrationData, progress: RegistrationProgress) {
            val intent = Intent(context, PersonalDataActivity::class.java).apply {
                putExtra(REGISTRATION_DATA, registrationData)
                putExtra(PROGRESS, progress)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityPersonalDataBinding
    override val viewModel: PersonalDataViewModel by viewModels()
    /**
     * Read once, on first access. as? yields null when the extra is missing or of another type,
     * and the !! uses in initView and onSetPasswordScreen then throw, so this screen must be
     * started through open().
     */
    private val progressRegistration: RegistrationProgress? by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun setContentView() {
        // Every other method reads binding, so this must run before them.
        binding = ActivityPersonalDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        // The view model gets its RegistrationData here, before any input can reach
        // sendPersonalData.
        setViewModelData()
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        initTextChangeListeners()

        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.nextButton.setOnClickListener { sendPersonalData() }
    }

    override fun subscribeToViewModel() {
        viewModel.emptyFirstName.observe(this) { showFirstNameEmpty(it) }
        viewModel.emptyLastName.observe(this) { showLastNameEmpty(it) }
        viewModel.emailError.observe(this) { showEmailError(it) }
        // The emitted value is ignored; every emission opens the password screen once.
        viewModel.nextScreen.observe(this) { onSetPasswordScreen() }
    }

    private fun setViewModelData() {
        viewModel.init(intent.getParcelableExtra(REGISTRATION_DATA))
    }

    private fun initTextChangeListeners() {
        binding.firstName.addTextChangedListener(object : SimpleTextWatcher() {
            // Fires on each edit, so any change to the text hides the error shown for the previous
            // value.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearFirstNameError()
            }
        })
        binding.lastName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearLastNameError()
            }
        })
        binding.email.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                clearEmailError()
            }
        })
    }

    private fun clearFirstNameError() {
        binding.firstNameLayout.error = null
    }

    private fun clearLastNameError() {
        binding.lastNameLayout.error = null
    }

    private fun clearEmailError() {
        binding.emailLayout.error = null
    }

    private fun showFirstNameEmpty(empty: Boolean) {
        // False leaves any current error in place; the text watcher removes it once the user edits
        // the field.
        if (empty) {
            binding.firstNameLayout.error = getString(R.string.required_field)
        }
    }

    private fun showLastNameEmpty(empty: Boolean) {
        if (empty) {
            binding.lastNameLayout.error = getString(R.string.required_field)
        }
    }

    private fun showEmailError(message: String?) {
        // Cases: "Invalid" shows that text, "" shows the required-field text, and null or
        // whitespace such as "  " clears the error.
        if (!message.isNullOrBlank()) {
            binding.emailLayout.error = message
        } else if (message == "") {
            // An empty (non-null) message means the field is required but missing
            binding.emailLayout.error = getString(R.string.text_enter_required_field_error)
        } else {
            binding.emailLayout.error = null
        }
    }

    private fun sendPersonalData() {
        val firstName = binding.firstName.text.toString()
        val lastName = binding.lastName.text.toString()
        val email = binding.email.text.toString()

        // Validation is left to the view model, and its verdict comes back through the LiveData
        // observed in subscribeToViewModel.
        viewModel.sendPersonalData(firstName, lastName, email)
    }

    private fun onSetPasswordScreen() {
        // up() runs on a copy before open() so the next screen receives the progress after up().
        SetPasswordActivity.open(this, viewModel.registrationData, progressRegistration!!.copy().apply { up() })
    }
}
