/*
 * Holds the chooser's search state and fetches cities or streets through AddressAutocompleteModel.
 * init fixes the mode from the given city and requests an unfiltered list at once. Later queries
 * from getLocality pass through a main-looper Handler that debounces them, and its callback runs
 * the actual request. Results arrive in callbacks, have null entries removed and are posted to
 * citiesList or addressesList. Failures go to showResponseError.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.models.AddressAutocompleteModel
import ru.velrefen.domain.interactor.AddressAutocompleteModelOperations
import ru.velrefen.domain.models.City
import ru.velrefen.domain.models.Street

class CityAddressChooserViewModel : BaseViewModel() {

    //region variables
    private var selectedCity: String? = null
    //endregion

    //region properties
    val citiesList = MutableLiveData<List<City>>()
    val addressesList = MutableLiveData<List<Street>>()
    val isCityChooser = MutableLiveData<Boolean>()
    private val addressAutocompleteModel: AddressAutocompleteModelOperations =
        AddressAutocompleteModel()
    //endregion

    private val queryHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            QUERY_STREET_MSG -> {
                val query = msg.obj as String
                // Street messages are only queued when selectedCity is non-blank, so the empty
                // fallback just satisfies the non-null parameter.
                getAddressesByQuery(query, selectedCity ?: "")
            }
            QUERY_CITY_MSG -> getCitiesByQuery(msg.obj as String)
            else -> {}
        }
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that does nothing.
        false
    }

    //region public methods
    fun init(city: String?) {
        // A null or blank city, for example " ", means city mode. The first load uses an empty
        // query.
        isCityChooser.postValue(city.isNullOrBlank())
        this.selectedCity = city
        if (city.isNullOrBlank()) getCitiesByQuery("") else getAddressesByQuery(
            "",
            city
        )
    }

    fun getLocality(query: String) {
        if (selectedCity.isNullOrBlank()) getCities(query) else getStreets(query)
    }
    //endregion

    //region private methods
    private fun getCities(query: String) {
        // Removing the pending city message before posting the new one is the debounce. If "Mo"
        // and then "Mos" are typed within 800 ms, the first message is cancelled, and only "Mos"
        // is requested, 800 ms after the last change.
        queryHandler.removeMessages(QUERY_CITY_MSG)

        val message = Message()
        message.obj = query
        message.what = QUERY_CITY_MSG
        queryHandler.sendMessageDelayed(message, SEARCH_DELAY_MILLIS)
    }

    private fun getStreets(query: String) {
        // Street queries use the same debounce under their own message code, so city and street
        // messages never cancel each other.
        queryHandler.removeMessages(QUERY_STREET_MSG)

        val message = Message()
        message.obj = query
        message.what = QUERY_STREET_MSG
        queryHandler.sendMessageDelayed(message, SEARCH_DELAY_MILLIS)
    }

    private fun getCitiesByQuery(query: String) {
        addressAutocompleteModel.getCities(
            query,
            onOperationSuccess = { cities ->
                val result = cities.filterNotNull()
                citiesList.postValue(result)
            },
            onOperationFailure = { responseError -> showResponseError(responseError) }
        )
    }

    private fun getAddressesByQuery(query: String, city: String) {
        addressAutocompleteModel.getStreets(
            city,
            query,
            onOperationSuccess = { addresses ->
                val result = addresses.filterNotNull()
                addressesList.postValue(result)
            },
            onOperationFailure = { responseError -> showResponseError(responseError) }
        )
    }
    //endregion

    companion object {
        /**
         * This delay applies to every debounced query. The two message codes only need to differ
         * from each other.
         */
        private const val SEARCH_DELAY_MILLIS = 800L
        private const val QUERY_STREET_MSG = 4884
        private const val QUERY_CITY_MSG = 4885
    }
}
