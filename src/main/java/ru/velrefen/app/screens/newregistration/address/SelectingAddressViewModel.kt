/*
 * Drives the address-selection step of registration. setRegistrationData stores the incoming data
 * and settings and starts paged loading of addresses. Each page is appended to one list, which is
 * republished to the screen. The first loaded address becomes the choice unless one is already
 * set, and selectAddress can replace it. onContinue copies the chosen address and flat into the
 * registration data, then either asks for a flat number or emits the data for the next screen;
 * onSkipStep does the same with the default address from the settings.
 */
package ru.velrefen.app.screens.newregistration.address

import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.domain.data.model.RegistrationSettings

class SelectingAddressViewModel : BaseViewModel() {

    private val loginModel = LoginModel
    private var pageAddressList = 0
    /**
     * Replaced only when setRegistrationData gets a non-null regData; otherwise a fresh
     * RegistrationData is filled in and emitted.
     */
    private var registrationData: RegistrationData = RegistrationData()
    /**
     * Null until setRegistrationData runs; onSkipStep dereferences it with !!, so calling
     * onSkipStep before that throws.
     */
    private var registrationSettings: RegistrationSettings? = null
    private val addressList = ArrayList<ConfigurationItem>()
    private var selectedAddress: ConfigurationItem? = null

    val showAddressList = MutableLiveData<List<ConfigurationItem>>()
    val showFlatRequired = MutableLiveData<Boolean>()
    val showRegistrationScreen = SingleLiveEvent<RegistrationData>()

    init {
        isLoading(true)
    }

    /**
     * Calling this again resets the page and the list, so loading starts over from the first page.
     */
    fun setRegistrationData(regData: RegistrationData?, registrationSettings: RegistrationSettings) {
        if (regData != null) {
            registrationData = regData
        }
        this.registrationSettings = registrationSettings
        pageAddressList = 0
        addressList.clear()
        loadAddressList()
    }

    private fun loadAddressList() {
        loginModel.getRegistrationAddresses(
            App.getContext().getString(R.string.router_secret),
            App.getRouterContext(),
            pageAddressList,
            999,
            { list, moreItems ->
                addressList.addAll(list.filterNotNull())
                // The same accumulating list is posted after each page, so observers see all pages
                // so far: e.g. page 0 with 3 items, then page 1 with 2 items, gives 5.
                showAddressList.postValue(addressList)
                if (selectedAddress == null && addressList.isNotEmpty()) {
                    selectedAddress = addressList[0]
                }
                // Keep loading pages while the server reports more items
                if (moreItems) {
                    pageAddressList++
                    loadAddressList()
                }
                isLoading(false)
            },
            { error: ModelError ->
                showResponseError(error)
                isLoading(false)
            })
    }

    fun selectAddress(configurationItem: ConfigurationItem) {
        selectedAddress = configurationItem
    }

    fun onContinue(flat: String?, checkFlat: Boolean = true) {
        registrationData.configurationItem = selectedAddress
        registrationData.flatNumber = flat
        if (
            checkFlat
            && registrationSettings !== null
            && registrationSettings!!.isRequestFlatNumberEnable
            && flat.isNullOrBlank()
        ) {
            showFlatRequired.postValue(true)
        } else {
            showRegistrationScreen.postValue(registrationData)
        }
    }

    fun onSkipStep(flat: String?, checkFlat: Boolean = true) {
        // The default item is used only for this one onContinue call and the previous choice is
        // restored afterwards, but registrationData keeps the default item that onContinue wrote
        // into it.
        val previousAddress = selectedAddress
        selectedAddress = registrationSettings!!.defaultConfigurationItem
        onContinue(flat, checkFlat)
        selectedAddress = previousAddress
    }
}
