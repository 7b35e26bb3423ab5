/*
 * Checks an address field by field in the order city, street, house, apartment, and copies the
 * values into one shared registrationData object. It then passes the address to
 * LoginModel.checkAddress and turns the three callback outcomes into LiveData that the screen
 * observes. The chosen city and street switch on the inputs that follow them, and picking a new
 * city clears the street. On success, the filled registrationData is emitted once through
 * showNextScreen.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.content.Intent
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.CheckAddressData
import ru.velrefen.domain.models.RegistrationData

class AddressEnterViewModel : BaseViewModel() {

    val selectedCity = MutableLiveData<String>()
    val selectedStreet = MutableLiveData<String>()
    val isStreetEnabled = MediatorLiveData<Boolean>()
    val isAddressEnabled = MediatorLiveData<Boolean>()
    val cityError = MutableLiveData<Boolean>()
    val streetError = MutableLiveData<Boolean>()
    val houseError = MutableLiveData<Boolean>()
    val apartmentEmpty = MutableLiveData<Boolean>()
    val showNextScreen = SingleLiveEvent<RegistrationData>()
    val showRequestConnection = MutableLiveData<Boolean>()
    val setEmail = MutableLiveData<String>()

    val registrationData = RegistrationData()

    init {
        // The street input is enabled only while the city is non-blank, and the address inputs
        // follow the street in the same way.
        isStreetEnabled.addSource(selectedCity) {
            if (it.isNotBlank()) isStreetEnabled.postValue(true)
            else isStreetEnabled.postValue(false)
        }
        isAddressEnabled.addSource(selectedStreet) {
            if (it.isNotBlank()) isAddressEnabled.postValue(true)
            else isAddressEnabled.postValue(false)
        }
    }

    val isMoe: Boolean get() = LocalRepository.getInstance().isMoe

    fun setCityAddressChooserData(intent: Intent?) {
        // With a null intent, both values are null, so the null flag takes the city branch below
        // and posts a null city.
        val isCityLocalityType = intent?.getBooleanExtra("is_city_locality_type", true)
        val localityName = intent?.getStringExtra("locality_name")
        // Only an explicit non-city locality type is treated as a street choice
        if (isCityLocalityType != false) {
            selectedCity.postValue(localityName)
            cityError.postValue(false)
            // Posting "" turns isAddressEnabled off, so house inputs stay disabled until a street
            // is chosen for the new city.
            selectedStreet.postValue("")
        } else {
            streetError.postValue(false)
            selectedStreet.postValue(localityName)
        }
    }

    /**
     * Each call flags only the first failing field, so a blank city with a blank street posts
     * cityError alone. Setting isApartmentEmpty lets a blank apartment through.
     */
    fun checkAddress(city: String?, street: String?, house: String?, housing: String?, apartment: String?, isApartmentEmpty: Boolean = false) {
        if (city.isNullOrBlank()) {
            cityError.postValue(true)
        } else if (street.isNullOrBlank()) {
            streetError.postValue(true)
        } else if (house.isNullOrBlank()) {
            houseError.postValue(true)
        } else if (apartment.isNullOrBlank() && !isApartmentEmpty) {
            apartmentEmpty.postValue(true)
        } else {
            // The fields are stored before the request so that the success callback can hand on
            // this same object with its configuration item added.
            registrationData.city = city
            registrationData.street = street
            registrationData.house = house
            registrationData.housing = housing
            registrationData.flatNumber = apartment
            checkAddress(CheckAddressData(city, street, house, housing, apartment))
        }
    }

    /**
     * The first lambda handles success, the second raises showRequestConnection, and the third
     * shows the error message. Every path clears the loading state.
     */
    private fun checkAddress(checkAddressData: CheckAddressData) {
        isLoading(true)
        LoginModel.checkAddress(checkAddressData, {
            registrationData.configurationItem = it
            // This resets a flag that an earlier check may have set.
            showRequestConnection.postValue(false)
            showNextScreen.postValue(registrationData)
            isLoading(false)
        }, {
            showRequestConnection.postValue(true)
            isLoading(false)
        }) {
            showIconMessage(it.errorMessage)
            isLoading(false)
        }
    }
}
