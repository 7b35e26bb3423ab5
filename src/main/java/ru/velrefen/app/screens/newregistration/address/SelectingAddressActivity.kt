/*
 * Runs one registration step in which the user picks an address and may type an apartment number.
 * open() puts the registration data, settings and progress into the intent, and initView passes
 * the first two to the view model. The activity then draws each address list the view model posts
 * as rows of radio buttons, and reports the chosen address back to it. The continue and skip
 * buttons send the apartment text to the view model. A missing-flat signal either marks the input
 * with an error or opens a yes/no dialog, which is answered through the listener callbacks.
 * Emitted registration data opens PersonalDataActivity with advanced progress.
 */
package ru.velrefen.app.screens.newregistration.address

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.PersonalDataActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityAddressSelectingBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.utils.up

class SelectingAddressActivity : BaseActivity(), YesNoExtendedDialog.ActionListener {

    private lateinit var binding: ActivityAddressSelectingBinding

    private val selectingViewModel: SelectingAddressViewModel by viewModels()

    private val registrationData: RegistrationData? by lazy { intent.getParcelableExtra(REGISTRATION_DATA) }
    /**
     * Asserted non-null, so opening this screen without the settings extra throws on first access.
     */
    private val registrationSettings: RegistrationSettings by lazy { intent.getParcelableExtra(REGISTRATION_SETTINGS_DATA)!! }
    private val progressRegistration: RegistrationProgress? by lazy {
        // The safe cast yields null when the extra is missing or of another type, which initView
        // does not tolerate.
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override val viewModel: SelectingAddressViewModel get() = selectingViewModel

    override fun setContentView() {
        binding = ActivityAddressSelectingBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        // Registration data may be null here, because the intent extra is read as nullable.
        viewModel.setRegistrationData(registrationData, registrationSettings)

        // Both reads assert non-null, so a missing PROGRESS extra fails here.
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max

        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.buttonContinue.setOnClickListener { viewModel.onContinue(binding.apartmentInput.text.toString()) }
        binding.buttonSkipStep.setOnClickListener { viewModel.onSkipStep(binding.apartmentInput.text.toString()) }
        binding.apartmentInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                // Clears the error set by showNoFlatWarning as soon as the user edits the field.
                binding.apartmentLayout.error = null
            }
        })
    }

    override fun subscribeToViewModel() {
        viewModel.showAddressList.observe(this, this::showAddressList)
        viewModel.showFlatRequired.observe(this) { showNoFlatWarning() }
        viewModel.showRegistrationScreen.observe(this, this::onRegistrationDataScreen)
    }

    private fun showAddressList(addressList: List<ConfigurationItem>) {
        // Repeated emissions replace the rows instead of appending to them.
        binding.radioGroupAddressList.removeAllViews()
        addressList.forEach { binding.radioGroupAddressList.addView(createRadioButton(it)) }
    }

    private fun createRadioButton(configurationItem: ConfigurationItem): LinearLayout {
        // Inflated with attachToRoot false, which gives the row the group's layout params without
        // adding it; showAddressList adds it.
        val item = LayoutInflater.from(this).inflate(
            R.layout.item_address_selecting_radio_button,
            binding.radioGroupAddressList, false
        ) as LinearLayout
        val address = item.findViewById<RadioButton>(R.id.radio_button_address)
        val description = item.findViewById<AppCompatTextView>(R.id.text_description)
        address.text = configurationItem.nameForClient
        description.text = configurationItem.description
        // Acts only on checking, so the unchecks made by setUncheckedAddressList call back with
        // false and do nothing, which avoids recursion.
        address.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                viewModel.selectAddress(configurationItem)
                setUncheckedAddressList(buttonView)
            }
        }
        return item
    }

    // Keeps only the given radio button checked; the checked one is made non-clickable
    private fun setUncheckedAddressList(compoundButton: CompoundButton) {
        val linearLayout = binding.radioGroupAddressList
        for (i in 0 until linearLayout.childCount) {
            val item = linearLayout.getChildAt(i) as LinearLayout
            // Relies on the row layout having the radio button as its first child; any other
            // layout makes this cast throw.
            val addressRadioButton = item.getChildAt(0) as RadioButton
            if (addressRadioButton != compoundButton) {
                addressRadioButton.isClickable = true
                addressRadioButton.isChecked = false
            } else {
                addressRadioButton.isClickable = false
                addressRadioButton.isChecked = true
            }
        }
    }

    private fun showNoFlatWarning() {
        // Compares the flavour string resource against a literal to choose an inline field error
        // instead of the dialog.
        if (getString(R.string.flavour_rbi) == "CityBusiness") {
            binding.apartmentLayout.error = getString(R.string.empty_field)
        } else {
            YesNoExtendedDialog.open(
                supportFragmentManager,
                R.drawable.ic_no_number,
                getString(R.string.registration_no_flat_error_title),
                getString(R.string.registration_no_flat_error_subtitle),
                getString(R.string.registration_no_flat_error_button),
                getString(R.string.button_continue),
                REQUEST_NO_FLAT_NUMBER
            )
        }
    }

    private fun onRegistrationDataScreen(data: RegistrationData) {
        // up() is applied to a copy, so this screen's own progress value is not advanced when the
        // next screen opens.
        PersonalDataActivity.open(this, data, progressRegistration!!.copy().apply { up() })
    }

    override fun onYesClicked(requestCode: Int) {
        if (REQUEST_NO_FLAT_NUMBER == requestCode) {
            // post defers the focus request to a later pass of the UI queue instead of running it
            // inside the dialog callback.
            binding.apartmentInput.post { binding.apartmentInput.requestFocus() }
        }
    }

    override fun onNoClicked(requestCode: Int) {
        if (REQUEST_NO_FLAT_NUMBER == requestCode) {
            // The negative button is labelled "continue", so it proceeds the same way as skipping
            // the step, without asking for the flat again.
            viewModel.onSkipStep(binding.apartmentInput.text.toString(), checkFlat = false)
        }
    }

    companion object {
        private const val REGISTRATION_DATA = "REGISTRATION_DATA"
        private const val REGISTRATION_SETTINGS_DATA = "REGISTRATION_SETTINGS_DATA"
        private const val PROGRESS = "PROGRESS"
        /**
         * Matches dialog answers to this warning; callbacks carrying any other request code are
         * ignored.
         */
        private const val REQUEST_NO_FLAT_NUMBER = 1226

        /**
         * Exposed as a static method to Java callers.
         */
        @JvmStatic
        fun open(
            context: Context,
            data: RegistrationData,
            settings: RegistrationSettings,
            progress: RegistrationProgress
        ) {
            context.startActivity(
                Intent(context, SelectingAddressActivity::class.java)
                    .putExtra(REGISTRATION_DATA, data)
                    .putExtra(REGISTRATION_SETTINGS_DATA, settings)
                    .putExtra(PROGRESS, progress)
            )
        }
    }
}
