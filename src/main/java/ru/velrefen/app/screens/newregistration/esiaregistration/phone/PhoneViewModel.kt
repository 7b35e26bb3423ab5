package ru.velrefen.app.screens.newregistration.esiaregistration.phone

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.RegistrationSettings
import ru.velrefen.utils.correctPhoneWithoutPlus

/**
 * Phone step of the ESIA registration, for an ESIA account that gave no phone. A phone the server
 * knows leads to the password sign-in; an unknown one continues the registration with a code, when
 * the settings allow registration.
 */
class PhoneViewModel : BaseViewModel() {

    val enabledButton = MutableLiveData<Boolean>()
    val successInstanceLoaded = SingleLiveEvent<Boolean>()
    val registrationResponseError = MutableLiveData<ModelError>()
    val showLoginActivity = SingleLiveEvent<Boolean>()
    val showRegistrationEnabled = SingleLiveEvent<String>()
    val showAisRegistration = SingleLiveEvent<RegistrationData>()
    val errorPhone = MutableLiveData<Boolean>()

    private val loginModel = LoginModel
    private var registrationData = RegistrationData()
    private var registrationSettings: RegistrationSettings? = null

    /**
     * The data brought from ESIA (names, e-mail, ESIA id); null keeps an empty one.
     */
    fun setRegistrationData(data: RegistrationData?) {
        if (data != null) registrationData = data
    }

    /**
     * Loads the registration settings of the instance ESIA signed in to; they decide what a phone
     * unknown to the server leads to.
     */
    fun initView() {
        if (registrationSettings != null) return
        isLoading(true)
        loginModel.getRegistrationSettings({ settings ->
            registrationSettings = settings
            isLoading(false)
        }, { error ->
            isLoading(false)
            showIconMessage(error.errorMessage)
        })
    }

    /**
     * The phone comes as "+" and digits; fewer than 11 digits is an error.
     */
    fun sendPhone(phone: String) {
        if (phone.length < 12) {
            errorPhone.postValue(true)
            return
        }
        errorPhone.postValue(false)
        registrationData.phone = phone
        isLoading(true)
        loginModel.getInstancesByPhone(correctPhoneWithoutPlus(phone), {
            isLoading(false)
            successInstanceLoaded.postValue(true)
        }, { error ->
            isLoading(false)
            registrationResponseError.postValue(error)
        })
    }

    /**
     * Accepts the masked text or the "+digits" form: the button needs the 11 digits of a phone and
     * the consent.
     */
    fun checkEnabledSendButton(checkedPersonalData: Boolean, phone: String) {
        enabledButton.postValue(checkedPersonalData && phone.count { it in '0'..'9' } >= 11)
    }

    /**
     * The phone is known: its status is checked before the password sign-in opens.
     */
    fun findUser() {
        isLoading(true)
        loginModel.getStatus(registrationData.phone, {
            isLoading(false)
            showLoginActivity.postValue(true)
        }, { error ->
            isLoading(false)
            showResponseError(error)
        })
    }

    /**
     * 404 means no instance knows the phone: registration goes on when the settings allow it,
     * otherwise the notice of the settings is shown.
     */
    fun checkRegistrationError(error: ModelError) {
        if (error.code != 404) {
            showIconMessage(error.errorMessage)
            return
        }
        val settings = registrationSettings
        when {
            settings == null -> showIconMessage(error.errorMessage)
            settings.isClientRegistrationEnable -> showAisRegistration.postValue(registrationData)
            else -> showRegistrationEnabled.postValue(settings.noticeMessage ?: "")
        }
    }
}
