/*
 * Collects the connection address during registration. City and street are picked in
 * CityAddressChooserActivity through one result launcher, while house, housing and apartment are
 * typed in. The check button sends all five texts to the view model's checkAddress, and the
 * LiveData observers then toggle inputs, show field errors, open the no-apartment dialog or move
 * to the next screen. The binding is assigned in setContentView, so initView and
 * subscribeToViewModel work only after it has run. The PROGRESS extra is required, because it is
 * unwrapped with !! both here and when the next screen opens.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.PersonalDataActivity
import ru.velrefen.app.screens.newregistration.requestConnection.RequestConnectionActivity
import ru.velrefen.databinding.ActivityAddressEnterBinding
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

/**
Активити ввода адреса
 */
class AddressEnterActivity : BaseActivity(), YesNoExtendedDialog.ActionListener {

    /**
     * Assigned in setContentView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAddressEnterBinding

    override val viewModel: AddressEnterViewModel by viewModels()

    /**
     * Read once on first access; it becomes null if the extra is missing or is not a
     * RegistrationProgress.
     */
    private val progressRegistration by lazy {
        intent.getParcelableExtra<Parcelable>(
            PROGRESS
        ) as? RegistrationProgress
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED. Only RESULT_OK results are forwarded, so a cancelled chooser
     * leaves the city and street unchanged.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) viewModel.setCityAddressChooserData(result.data)
    }

    override fun setContentView() {
        binding = ActivityAddressEnterBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        // For example, current 2 and max 5 show the bar at two fifths; a missing PROGRESS extra
        // throws here.
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.buttonRequestConnection.setOnClickListener { onRequestConnectionActivity() }
        binding.cityInput.setOnClickListener {
            // Passing null as the city opens the chooser for picking a city rather than a street.
            resultLauncher.launch(
                CityAddressChooserActivity.getIntent(
                    this,
                    null
                )
            )
        }
        binding.addressInput.setOnClickListener {
            // Passes the currently selected city, which is null if none has been chosen yet.
            resultLauncher.launch(
                CityAddressChooserActivity.getIntent(
                    this,
                    viewModel.selectedCity.value
                )
            )
        }
        binding.checkAddressButton.setOnClickListener {
            // Hides any earlier "address not found" text before a new check; the
            // showRequestConnection observer may show it again.
            binding.textAddressNotFound.visibility = View.GONE
            viewModel.checkAddress(
                binding.cityInput.text.toString(),
                binding.addressInput.text.toString(),
                binding.homeInput.text.toString(),
                binding.housingInput.text.toString(),
                binding.apartmentInput.text.toString()
            )
        }
        binding.homeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit to the house number clears its error. postValue delivers the change
                // asynchronously on the main thread.
                viewModel.houseError.postValue(false)
            }
        })

        // The phone falls back to an empty string when no REGISTRATION_DATA extra is present, as
        // happens with the FoundAccount overload of open.
        viewModel.registrationData.phone =
            intent.getParcelableExtra<RegistrationData>(REGISTRATION_DATA)?.phone ?: ""
    }

    override fun subscribeToViewModel() {
        viewModel.selectedCity.observe(this) { binding.cityInput.setText(it) }
        viewModel.selectedStreet.observe(this) { binding.addressInput.setText(it) }
        viewModel.isStreetEnabled.observe(this) { showStreetEnabled(it) }
        viewModel.isAddressEnabled.observe(this) { showAddressEnabled(it) }
        viewModel.cityError.observe(this) { showCityError(it) }
        viewModel.streetError.observe(this) { showStreetError(it) }
        viewModel.houseError.observe(this) { showHouseError(it) }
        viewModel.apartmentEmpty.observe(this) { showApartmentEmpty() }
        // Each emission starts PersonalDataActivity once.
        viewModel.showNextScreen.observe(this) { onSetUserDataActivity() }
        viewModel.showRequestConnection.observe(this) { showRequestConnectionView(it) }
    }

    private fun showStreetEnabled(isEnabled: Boolean) {
        // While disabled, the helper text tells the user the street becomes available after the
        // field above is filled.
        binding.addressLayout.isEnabled = isEnabled
        if (isEnabled) {
            binding.addressLayout.helperText = ""
        } else {
            binding.addressLayout.helperText = getString(R.string.will_appear_after_input_text_above)
        }
    }

    private fun showAddressEnabled(isEnabled: Boolean) {
        if (isEnabled) enableAddressInputs()
        else disableAddressInputs()
    }

    private fun showCityError(error: Boolean) {
        // true shows the required-field message, and false removes any error from the layout.
        if (error) binding.cityLayout.error = getString(R.string.text_enter_required_field_error)
        else binding.cityLayout.error = null
    }

    private fun showStreetError(error: Boolean) {
        if (error) binding.addressLayout.error =
            getString(R.string.text_enter_required_field_error)
        else binding.addressLayout.error = null
    }

    private fun showHouseError(error: Boolean) {
        // Uses a different string resource from the city and street errors.
        if (error) binding.homeLayout.error = getString(R.string.fill_required_field)
        else binding.homeLayout.error = null
    }

    private fun enableAddressInputs() {
        binding.apartmentLayout.helperText = ""
        binding.apartmentLayout.isEnabled = true
        binding.homeLayout.helperText = ""
        binding.homeLayout.isEnabled = true
        binding.housingLayout.helperText = ""
        binding.housingLayout.isEnabled = true
    }

    /**
     * Besides disabling them, this clears the house, apartment and housing texts, so they are
     * empty when the inputs are enabled again.
     */
    private fun disableAddressInputs() {
        binding.apartmentLayout.helperText = getString(R.string.enter_input_text_above)
        binding.apartmentLayout.isEnabled = false
        binding.apartmentInput.text?.clear()
        binding.homeLayout.helperText = getString(R.string.enter_input_text_above)
        binding.homeLayout.isEnabled = false
        binding.homeInput.text?.clear()
        binding.housingLayout.helperText = getString(R.string.enter_input_text_above)
        binding.housingLayout.isEnabled = false
        binding.housingInput.text?.clear()
    }

    /**
     * The request button and the not-found text are always shown or hidden together.
     */
    private fun showRequestConnectionView(visible: Boolean) {
        if (visible) {
            binding.buttonRequestConnection.visibility = View.VISIBLE
            binding.textAddressNotFound.visibility = View.VISIBLE
        } else {
            binding.buttonRequestConnection.visibility = View.GONE
            binding.textAddressNotFound.visibility = View.GONE
        }
    }

    private fun showApartmentEmpty() {
        // The request code is passed to the dialog, but onYesClicked and onNoClicked ignore it.
        YesNoExtendedDialog.open(
            supportFragmentManager,
            R.drawable.ic_no_number,
            getString(R.string.registration_no_flat_error_title),
            getString(R.string.registration_no_flat_error_subtitle),
            getString(R.string.registration_no_flat_error_button),
            getString(R.string.button_skip),
            NO_NUMBER_APARTMENT
        )
    }

    private fun onSetUserDataActivity() {
        // up() is applied to a copy, so the next screen gets the value after that call each time.
        PersonalDataActivity.open(
            this@AddressEnterActivity,
            viewModel.registrationData,
            progressRegistration!!.copy().apply { up() }
        )
    }

    /**
     * The address and phone come from the view model's registrationData, not from the current text
     * fields.
     */
    private fun onRequestConnectionActivity() {
        val fullAddress = viewModel.registrationData.getFullAddressWithSeparator()
        val phone = viewModel.registrationData.phone
        RequestConnectionActivity.open(this, fullAddress, phone)
    }

    override fun onYesClicked(requestCode: Int) {
        // "Yes" sends the user back to fill in the apartment.
        binding.apartmentLayout.requestFocus()
    }

    override fun onNoClicked(requestCode: Int) {
        // "No" runs the check again with an empty apartment and true as the sixth argument, after
        // the dialog has reported the apartment as empty.
        viewModel.checkAddress(
            binding.cityInput.text.toString(),
            binding.addressInput.text.toString(),
            binding.homeInput.text.toString(),
            binding.housingInput.text.toString(),
            "",
            true
        )
    }

    companion object {
        const val REGISTRATION_DATA = "REGISTRATION_DATA"
        const val ACCOUNT = "ACCOUNT"
        const val PROGRESS = "PROGRESS"
        /**
         * Request code for the no-apartment dialog.
         */
        const val NO_NUMBER_APARTMENT = 6754

        @JvmStatic
        fun open(context: Context, foundAccount: FoundAccount, progress: RegistrationProgress) {
            val intent = Intent(context, AddressEnterActivity::class.java)
            intent.putExtra(ACCOUNT, foundAccount)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context, data: RegistrationData, progress: RegistrationProgress) {
            val intent = Intent(context, AddressEnterActivity::class.java)
            intent.putExtra(REGISTRATION_DATA, data)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }
    }
}
