/*
 * Drives the address step of registration by copying each field the view reports into the shared
 * RegistrationData and re-checking, after every change, whether the Next button may be enabled. It
 * also forwards autocomplete queries to the address model. On attach it shows the stored data and,
 * if no city is set yet, loads the city list to propose a default. Next first requires a flat
 * number. It then asks the login model to check the address and sends the view to one of three
 * outcomes. Every asynchronous result reaches the view only if it is still attached.
 */
package ru.velrefen.app.screens.login.address_info

import android.text.TextUtils
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.AddressAutocompleteModel
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.interactor.AddressAutocompleteModelOperations
import ru.velrefen.domain.interactor.LoginModelOperations
import ru.velrefen.domain.models.CheckOwnerData
import ru.velrefen.domain.models.City
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.helpers.AnalyticsHelper

class EnterAddressController<V: EnterAddressViewOperations>(private val registrationData: RegistrationData): BaseController<V>(), EnterAddressControllerOperations<V> {

    /**
     * loginModel is the shared LoginModel object, while each controller builds its own
     * AddressAutocompleteModel.
     */
    private val loginModel: LoginModelOperations = LoginModel
    private val addressAutocompleteModel: AddressAutocompleteModelOperations = AddressAutocompleteModel()

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
        // Relies on super.onTakeView having attached the view. The stored data is shown before
        // updateForm so the button state matches the filled fields.
        getView()!!.showData(registrationData)
        updateForm()
        if (TextUtils.isEmpty(registrationData.city)) {
            // An empty query asks for cities without a filter. The error callback does nothing, so
            // no default city is shown when the request fails.
            addressAutocompleteModel.getCities("",
                    { cities: List<City> ->
                        val customizedCityName = App.getContext().getString(R.string.default_city)
                        // First city whose name contains the default city name without the "г. " prefix, else the first one
                        var defaultCity: City? = null
                        for (city in cities) {
                            if (!TextUtils.isEmpty(city.name) && city.name!!.contains(customizedCityName) && !city.name!!.contains("\u0433. ")) {
                                defaultCity = city
                                break
                            }
                        }
                        // Fallback case: for cities [A, B] where neither matches, A is proposed,
                        // and for an empty list nothing is shown.
                        if (defaultCity == null && cities.isNotEmpty()) {
                            defaultCity = cities[0]
                        }
                        // The callback may arrive after the screen has gone, so the view is
                        // checked before use.
                        if (defaultCity != null && isViewAttached()) {
                            getView()?.showDefaultCity(defaultCity)
                        }
                    }, { })
        }
        AnalyticsHelper.sendEvent("Регистрация", "registration: Открыт экран регистрации")
    }

    /**
     * Each setter writes one RegistrationData field and recomputes the Next button; setBuilding
     * writes housing and setFlat writes number.
     */
    override fun setCity(city: String?) {
        registrationData.city = city
        updateForm()
    }

    override fun setStreet(street: String?) {
        registrationData.street = street
        updateForm()
    }

    override fun setHouse(house: String?) {
        registrationData.house = house
        updateForm()
    }

    override fun setBuilding(building: String?) {
        registrationData.housing = building
        updateForm()
    }

    override fun setFlat(flat: String?) {
        registrationData.number = flat
        updateForm()
    }

    override fun autoCompleteStreets(query: String?) {
        // Streets are looked up within whatever city is stored at the moment of the query, so they
        // depend on setCity having been called first.
        addressAutocompleteModel.getStreets(registrationData.city, query,
                { streets ->
                    if (isViewAttached()) {
                        getView()!!.showAutoCompletedStreets(streets)
                    }
                }, { })
    }

    override fun autoCompleteCities(query: String?) {
        addressAutocompleteModel.getCities(query,
                { cities ->
                    if (isViewAttached()) {
                        getView()!!.showAutoCompletedCities(cities)
                    }
                }, { })
    }

    override fun nextClicked() {
        // The flat number must be non-empty and must not start with a space: "12" registers, while
        // null, "" and " 12" show the warning instead.
        if (!TextUtils.isEmpty(registrationData.number) && registrationData.number!!.toCharArray()[0] != ' ') {
            register()
        } else {
            showNoFlatWarning()
        }
    }

    /**
     * The loading dialog is shown through getView()!!, so register needs an attached view. Each of
     * the three callbacks hides the dialog only if the view is still attached.
     */
    override fun register() {
        getView()!!.showLoadingDialog()
        loginModel.checkAddress(CheckOwnerData(registrationData),
                { response: ConfigurationItem? ->
                    registrationData.configurationItem = response
                    if (isViewAttached()) {
                        getView()?.hideLoadingDialog()
                        getView()?.showTenantRegistrationScreen(registrationData)
                    }
                }, {
            if (isViewAttached()) {
                getView()?.hideLoadingDialog()
                // The second outcome carries no data and sends the same registrationData to the
                // add-address screen.
                getView()?.showAddAddressScreen(registrationData)
            }
        }, { responseError: ModelError ->
            if (isViewAttached()) {
                getView()?.hideLoadingDialog()
                getView()?.showMessage(responseError.message)
            }
        })
    }

    private fun updateForm() {
        // Validity is decided by RegistrationData.isAddressValid. The !! means setters and
        // onTakeView must only run while a view is attached.
        getView()!!.setNextButtonEnabled(registrationData.isAddressValid)
    }

    private fun showNoFlatWarning() {
        if (isViewAttached()) {
            getView()!!.showNoFlatWarning()
        }
    }
}
