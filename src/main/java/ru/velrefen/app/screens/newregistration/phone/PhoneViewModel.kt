/*
 * Drives the phone step of registration and the ESIA sign-in that can replace it. On creation it
 * loads registration settings from the router when a router context is set, and it shows one of
 * two view sets depending on isMoeAuth. sendPhone checks the number, makes sure settings are
 * loaded, then looks the phone up by instance: a match leads to a status check and the login
 * screen, while a 404 lets the settings choose between AIS registration and a disabled notice. The
 * ESIA path builds an authorize URL from the settings, and its callbacks fill registrationData to
 * pick the next screen. registrationData, registrationSettings and instanceUrl are shared state
 * that these network callbacks change.
 */
package ru.velrefen.app.screens.newregistration.phone

import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.interactor.LoginModelOperations
import ru.velrefen.domain.models.CheckVersionResultNew
import ru.velrefen.domain.models.EsiaAuth
import ru.velrefen.domain.models.EsiaStatus
import ru.velrefen.domain.models.RegisterTenantInfo
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.RegistrationSettings
import ru.velrefen.modern.domain.data.network.utils.NetworkErrorsHandler
import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository
import ru.velrefen.utils.correctPhoneWithoutPlus
import ru.velrefen.utils.isMoeAuth

/**
 * Implements the ESIA listener so that loginModel.esiaAuth, which receives this instance, can
 * report results through onFinderToken and onNotFinderToken.
 */
@HiltViewModel
class PhoneViewModel @Inject constructor(
    private val appVersionRepository: AppVersionRepository,
) : BaseViewModel(), LoginModelOperations.OnEsiaAuthListener {

    val showLoginActivity = SingleLiveEvent<Boolean>()
    val enabledButton = MutableLiveData<Boolean>()
    /**
     * Carries the settings' noticeMessage; showAisRegistration below carries the entered phone.
     */
    val showRegistrationDisabled = SingleLiveEvent<String>()
    val showAisRegistration = SingleLiveEvent<String>()

    val startMain = SingleLiveEvent<Boolean>()
    /**
     * showEsiaFirst is chosen when ESIA data has a phone, and showEsiaSecond when it has only an
     * email.
     */
    val showEsiaFirst = SingleLiveEvent<RegistrationData>()
    val showEsiaSecond = SingleLiveEvent<RegistrationData>()
    /**
     * Only ever posted true here; nothing in this class resets it.
     */
    val errorPhone = MutableLiveData<Boolean>()

    /**
     * Exactly one of these two flags is set, once, in init, according to isMoeAuth.
     */
    private val showAdditionViesData = MutableLiveData<Boolean>()
    val showAdditionVies: LiveData<Boolean> = showAdditionViesData

    private val showMainViesData = MutableLiveData<Boolean>()
    val showMainVies: LiveData<Boolean> = showMainViesData

    private val showTermsUseData = MutableLiveData<String>()
    val showTermsUse: LiveData<String> = showTermsUseData

    private val _checkVersionResult = MutableLiveData<CheckVersionResultNew>()
    val checkVersionResult: LiveData<CheckVersionResultNew> get() = _checkVersionResult

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    private var _esiaUrl: String? = null
    /**
     * Empty until settings with a non-blank ESIA gateway have been saved.
     */
    val esiaUrl: String get() = _esiaUrl ?: ""

    private var _esiaRedirectUrl: String? = null
    val esiaRedirectUrl: String get() = _esiaRedirectUrl ?: ""

    /**
     * All network calls go through it, each with a success callback and an error callback.
     */
    private val loginModel = LoginModel
    /**
     * A single mutable instance, filled by sendPhone, parseEsiaData and onFinderToken; the same
     * object is posted to the ESIA screens.
     */
    private val registrationData = RegistrationData()
    private val resource = App.getContext().resources
    /**
     * Null until a settings call succeeds; sendPhone uses null to decide that settings must be
     * fetched before the lookup.
     */
    private var registrationSettings: RegistrationSettings? = null
    /**
     * Set only by the router-based load; ESIA auth falls back to an empty string without it.
     */
    private var instanceUrl: String? = null

    init {
        getRegistrationData()
        if (isMoeAuth()) {
            showAdditionViesData.postValue(true)
        } else {
            showMainViesData.postValue(true)
        }
    }

    /**
     * The upstream flow runs on IO through flowOn. Unsuccessful responses are dropped without any
     * signal, and a successful one posts body(), which may be null. Thrown errors are turned into
     * a message by NetworkErrorsHandler.
     */
    fun checkVersion() {
        viewModelScope.launch {
            try {
                appVersionRepository.getCheckVersion()
                    .flowOn(Dispatchers.IO)
                    .filter { it.isSuccessful }
                    .collect {
                        _checkVersionResult.postValue(it.body())
                    }
            } catch (error: Throwable) {
                _errorMessage.value = NetworkErrorsHandler().handleError(error)
            }
        }
    }

    /**
     * Input shorter than 12 characters only flags an error. Otherwise the raw phone is stored, and
     * settings are fetched first when missing, so that a later 404 can be judged against them.
     */
    fun sendPhone(phone: String) {
        if (phone.length < 12) {
            errorPhone.postValue(true)
        } else {
            isLoading.postValue(true)
            registrationData.phone = phone
            if (registrationSettings == null) {
                reloadRegistrationSettings()
            } else {
                instancesByPhone()
            }
        }
    }

    /**
     * Sends the phone without its plus sign. A match continues to findUser, and any error goes to
     * checkRegistrationError.
     */
    private fun instancesByPhone() = loginModel.getInstancesByPhone(
        correctPhoneWithoutPlus(registrationData.phone),
        { findUser() },
        { error ->
            isLoading.postValue(false)
            checkRegistrationError(error)
        }
    )

    /**
     * Both conditions are needed: a 15-character phone with consent checked still disables the
     * button, and so does a 16-character phone without consent.
     */
    fun checkEnabledSendButton(checkedPersonalData: Boolean, phone: String) {
        if (phone.length >= 16 && checkedPersonalData) {
            enabledButton.postValue(true)
        } else {
            enabledButton.postValue(false)
        }
    }

    /**
     * A 404 while settings are still null only hides the loader.
     */
    private fun checkRegistrationError(error: ModelError) {
        isLoading.postValue(false)
        // 404 means no instance knows this phone yet, so registration may be offered
        if (error.code == 404) {
            registrationSettings?.let { checkRegistrationSettings(it) }
        } else {
            showIconMessage(error.message)
        }
    }

    /**
     * Queries status with the phone as stored, not the plus-less form. Success opens the login
     * screen.
     */
    private fun findUser() {
        loginModel.getStatus(registrationData.phone, { checkVerified(); isLoading.postValue(false) },
            { error ->
                responseError.postValue(error)
                isLoading.postValue(false)
            })
    }

    private fun checkVerified() {
        isLoading.postValue(false)
        showLoginActivity.postValue(true)
    }

    /**
     * With an empty router context nothing is loaded, and registrationSettings stays null until
     * sendPhone reloads.
     */
    private fun getRegistrationData() {
        isLoading.postValue(true)
        if (!TextUtils.isEmpty(App.getRouterContext())) {
            loadRegistrationSettings()
        }
    }

    /**
     * Uses the router secret and context. The returned url becomes instanceUrl. Without an ESIA
     * gateway, a second settings call is made and its result replaces registrationSettings.
     * Otherwise the ESIA data is saved from this response.
     */
    private fun loadRegistrationSettings() {
        isLoading(true)
        loginModel.getRegistrationSettings(
            App.getContext().getString(R.string.router_secret),
            App.getRouterContext(),
            { response ->
                response?.let {
                    instanceUrl = it.url
                    registrationSettings = it
                    if (it.esiaGatewayUrl.isNullOrBlank()) {
                        getRegistrationSettings()
                    } else {
                        saveEsiaInformation(it)
                    }
                    showTermsUseData.postValue(it.termsOfUseUrl)
                }
                isLoading(false)
            },
            { error ->
                isLoading(false)
                showIconMessage(error.errorMessage)
            }
        )
    }

    /**
     * Second-stage fetch without router arguments; it leaves instanceUrl unchanged.
     */
    private fun getRegistrationSettings() {
        isLoading(true)
        loginModel.getRegistrationSettings({ response ->
            isLoading.postValue(false)
            response?.let {
                registrationSettings = it
                saveEsiaInformation(it)
                showTermsUseData.postValue(it.termsOfUseUrl)
            }
        }, { error ->
            isLoading.postValue(false)
            showIconMessage(error.errorMessage)
        })
    }

    /**
     * With no router context the lookup runs with settings still null. After a successful call the
     * lookup runs even if the response was null. An error stops the flow.
     */
    private fun reloadRegistrationSettings() {
        isLoading.postValue(true)
        if (!TextUtils.isEmpty(App.getRouterContext())) {
            loginModel.getRegistrationSettings({ response ->
                isLoading.postValue(false)
                response?.let {
                    registrationSettings = it
                    saveEsiaInformation(it)
                    showTermsUseData.postValue(it.termsOfUseUrl)
                }
                instancesByPhone()
            }, { error ->
                isLoading.postValue(false)
                showIconMessage(error.errorMessage)
            })
        } else {
            instancesByPhone()
        }
    }

    /**
     * With gateway G, client id C and redirect R, the URL becomes
     * G?client_id=C&redirect_uri=R&response_type=code&scope=openid%20profile&force_esia=true, with
     * the values appended as they are. The redirect URL is stored even when the gateway is blank.
     */
    private fun saveEsiaInformation(response: RegistrationSettings) {
        if (!response.esiaGatewayUrl.isNullOrBlank()) {
            _esiaUrl = response.esiaGatewayUrl +
                    "?client_id=" + response.clientId +
                    "&redirect_uri=" + response.esiaRedirectUrl +
                    "&response_type=code&scope=openid%20profile&force_esia=true"
        }
        _esiaRedirectUrl = response.esiaRedirectUrl
    }

    /**
     * Enabled registration leads on to a brand lookup; otherwise the settings' notice is shown.
     */
    private fun checkRegistrationSettings(registrationSettings: RegistrationSettings) {
        if (registrationSettings.isClientRegistrationEnable) {
            getInstanceByBrandName()
        } else {
            isLoading.postValue(false)
            showRegistrationDisabled.postValue(registrationSettings.noticeMessage)
        }
    }

    /**
     * The lookup result itself is unused; success only opens AIS registration with the entered
     * phone.
     */
    private fun getInstanceByBrandName() = loginModel.getInstancesByBrandName(
        App.getContext().getString(R.string.router_secret),
        App.getRouterContext(),
        {
            isLoading.postValue(false)
            showAisRegistration.postValue(registrationData.phone)
        },
        { error ->
            responseError.postValue(error)
            isLoading.postValue(false)
        })

    /**
     * Shows the loader. The outcome arrives through the listener methods or through the error
     * callback in textAuthEsia.
     */
    fun esiaAuth(code: String, redirectUrl: String) {
        isLoading.postValue(true)
        textAuthEsia(code, redirectUrl)
    }

    /**
     * instanceUrl is empty when settings were never loaded through the router.
     */
    private fun textAuthEsia(code: String, redirectUrl: String) {
        loginModel.esiaAuth(instanceUrl ?: "", code, redirectUrl, this, { responseError ->
            // 404 carries the tenant data from ESIA needed to continue registration
            if (responseError.code == 404) {
                isLoading.postValue(false)
                parseEsiaData(responseError)
                showIconMessage(resource.getString(R.string.text_error_authorisation))
            } else {
                isLoading.postValue(false)
                showIconMessage(responseError.errorMessage)
            }
        })
    }

    /**
     * The error message is JSON for RegisterTenantInfo. Gson throws on malformed text, and nothing
     * here catches it. The phone from ESIA overwrites the one entered earlier. A null message does
     * nothing.
     */
    private fun parseEsiaData(responseError: ModelError) {
        responseError.message?.also { data ->
            val info = Gson().fromJson(
                data,
                RegisterTenantInfo::class.java
            )
            registrationData.firstName = info.firstName
            registrationData.middleName = info.middleName
            registrationData.lastName = info.lastName
            registrationData.email = info.email
            registrationData.phone = info.phone
            registrationData.esiaId = info.esiaId
            switchRegistration()
        }
    }

    /**
     * The phone is checked before the email. When both are empty, no screen is posted and the user
     * stays here.
     */
    private fun switchRegistration() {
        if (!registrationData.phone.isNullOrEmpty()) {
            showEsiaFirst.postValue(registrationData)
            return
        } else if (!registrationData.email.isNullOrEmpty()) {
            showEsiaSecond.postValue(registrationData)
            return
        }
    }

    /**
     * The phone falls back to an empty string. A logged-in tenant has its token stored, is marked
     * registered and goes to main. Any other status marks the phone registered with a token that
     * may be null and opens the first ESIA screen.
     */
    override fun onFinderToken(esiaAuth: EsiaAuth?) {
        registrationData.phone = esiaAuth?.esiaData?.phone ?: ""
        if (esiaAuth != null && esiaAuth.status == EsiaStatus.TENANT_LOGGED_IN.value) {
            LocalRepository.getInstance().authToken = esiaAuth.token
            LocalRepository.getInstance().setRegistered(registrationData.phone, esiaAuth.token)
            startMain.postValue(true)
        } else {
            LocalRepository.getInstance().setRegistered(
                registrationData.phone,
                esiaAuth?.token
            )
            showEsiaFirst.postValue(registrationData)
        }
        isLoading.postValue(false)
    }

    /**
     * Only hides the loader; no screen change follows.
     */
    override fun onNotFinderToken() {
        isLoading.postValue(false)
    }
}
