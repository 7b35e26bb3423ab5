/*
 * Drives the phone login screen: the typed phone is kept in one RegistrationData, and sendPhone
 * asks LoginModel for instances with that phone. If the call succeeds, the view moves to
 * confirmation. A 404 error starts registration instead, and any other error shows its message.
 * When registration starts, the router context decides whether to open the registration screen at
 * once or to load RegistrationSettings first and choose a path from them. The loaded settings are
 * kept for userNotFoundButtonClicked, which passes null contact data until they arrive.
 */
package ru.velrefen.app.screens.login.login

import android.text.TextUtils

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.RegistrationSettings
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.ValidationHelper

class LoginController<V : LoginViewOperations> : BaseController<V>(), LoginControllerOperations<V> {
    /**
     * Set only by the settings response in getRegistrationSettings, and null before that.
     */
    private var registrationSettings: RegistrationSettings? = null
    private val registrationData: RegistrationData = RegistrationData()
    override fun setPhone(phone: String) {
        registrationData.phone = phone
        // Only the phone's length is checked, so the button follows ValidationHelper's
        // minimum-length rule alone.
        view?.setSendButtonEnabled(ValidationHelper.init().validateMinPhoneLength(phone.length))
    }

    override fun sendPhone() {
        if (isViewAttached) {
            view?.showLoadingDialog()
        }
        // Either callback can run after the view has detached, which is why the dialog calls are
        // guarded by isViewAttached.
        LoginModel.getInstancesByPhone(registrationData.phone, {
            if (isViewAttached) {
                view?.hideLoadingDialog()
                view?.confirm(registrationData)
            }
        }, { responseError: ModelError ->
            if (isViewAttached) {
                view?.hideLoadingDialog()
            }
            // Only code 404 leads to registration, and every other error code just shows its
            // message.
            if (responseError.code == 404) {
                getRegistrationSettings()
                AnalyticsHelper.sendEvent("Регистрация", "registration: Введен номер телефона", registrationData.phone)
            } else {
                view?.showIconMessage(responseError.message)
            }
        })
    }

    override fun userNotFoundButtonClicked() {
        // A null settings value, or any contact type other than PHONE, ends in the e-mail branch.
        when (registrationSettings?.contactType) {
            RegistrationSettings.ContactType.PHONE -> {
                view?.callToManager(registrationSettings?.contactValue)
            }
            RegistrationSettings.ContactType.EMAIL -> {
                view?.mailToManager(registrationSettings?.contactValue)
            }
            else -> {
                view?.mailToManager(registrationSettings?.contactValue)
            }
        }
    }

    private fun getRegistrationSettings() {
        val routerContext = App.getRouterContext()
        // With an empty or null router context, no settings are requested and plain registration
        // opens directly.
        if (TextUtils.isEmpty(routerContext)) {
            if (isViewAttached) {
                view?.openRegistrationScreen(registrationData)
            }
        } else {
            if (isViewAttached) {
                view?.showLoadingDialog()
            }
            LoginModel.getRegistrationSettings(App.getContext().getString(R.string.router_secret), routerContext, { registrationSettings ->
                if (isViewAttached) {
                    view?.hideLoadingDialog()
                }
                // Stored before the null check, so a null response clears any earlier settings.
                this.registrationSettings = registrationSettings
                if (registrationSettings != null) {
                    // When registration is closed, a request form is shown. Otherwise
                    // account-system verification wins over the address restriction, and plain
                    // registration is the fallback. A null response shows nothing.
                    if (!registrationSettings.isClientRegistrationEnable) {
                        view?.showRegistrationRequest(registrationSettings)
                    } else {
                        if (registrationSettings.isAccountSystemEnable) {
                            view?.showRegistrationWithVerification(registrationData, registrationSettings.isLsDefineApiUri)
                        } else if (registrationSettings.isRegistrationRestrictedByAddresses) {
                            view?.openRegistrationAddressesScreen(registrationSettings, registrationData)
                        } else {
                            view?.openRegistrationScreen(registrationData)
                        }
                    }
                }
            }) { responseError: ModelError ->
                view?.hideLoadingDialog()
                view?.showIconMessage(responseError.message)
            }
        }
    }

}
