/*
 * Adds analytics events to the base confirmation flow while keeping its code request and login
 * behaviour.
 */
package ru.velrefen.app.screens.login.confirm_code

import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.helpers.AnalyticsHelper

class CoroutineConfirmCodeRegistrationController<V : ConfirmCodeViewOperations>(registrationData: RegistrationData) : CoroutineConfirmCodeController<V>(registrationData) {

    override fun sendStartScreenEvent() {
        AnalyticsHelper.sendScreenEvent("Авторизация: ввод смс-кода")
    }

    override fun getConfirmationCodeAgain() {
        AnalyticsHelper.sendEvent("Регистрация", "registration: Запрошен повторный код")
        super.getConfirmationCodeAgain()
    }

    override fun auth() {
        super.auth()
        // Logged after super.auth() has issued the login call, whatever its result turns out to
        // be.
        AnalyticsHelper.sendEvent("Регистрация", "registration: Введен код")
    }
}
