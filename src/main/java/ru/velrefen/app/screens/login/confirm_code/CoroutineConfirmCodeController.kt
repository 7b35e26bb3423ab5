/*
 * Runs a code-confirmation screen. When a view attaches, it logs a screen event and loads
 * registration settings in a coroutine. It then restores the cached code in the view and requests
 * a code unless this controller already sent one. Digits arrive through setPassword and are
 * submitted once four are cached. The login result goes back to the view as success, wrong code or
 * error message, and subclasses change steps by overriding the protected hooks and auth.
 */
package ru.velrefen.app.screens.login.confirm_code

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.velrefen.app.screens._base.controller.CoroutineBaseController
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.interactor.LoginModelOperations
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.modern.domain.usecase.configuration.ConfigurationManager
import ru.velrefen.modern.domain.usecase.configuration.SingleConfigurationManager
import ru.velrefen.modern.domain.usecase.registration.CodeConfirmationChooserImpl

open class CoroutineConfirmCodeController<V : ConfirmCodeViewOperations> : CoroutineBaseController<V>, ConfirmCodeControllerOperations<V> {

    protected val registrationData: RegistrationData
    /**
     * Set only inside the onTakeView coroutine, and chooseConfirmType reads it, so calling that
     * earlier fails with an uninitialized lateinit property.
     */
    protected lateinit var regSettings: RegistrationSettings
    protected val loginModel: LoginModelOperations = LoginModel
    private val configManager: ConfigurationManager = SingleConfigurationManager
    private val codeConfirmationChooser = CodeConfirmationChooserImpl

    protected var cachedPassword = ""

    /**
     * Becomes true only after getOldConfirmationCode succeeds, so a failed first request is
     * retried on the next view attach while a successful one is not repeated.
     */
    private var isInitialAlreadySendConfirmCode: Boolean = false

    constructor(registrationData: RegistrationData) {
        this.registrationData = registrationData
    }

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)

        sendStartScreenEvent()

        showLoading()

        controllerScope.launch {
            regSettings = configManager.getRegistrationSettings()

            // Only the view update is switched to the main dispatcher; settings loading and the
            // code request stay on the scope's own dispatcher.
            withContext(Dispatchers.Main) {
                view.showPassword(cachedPassword)
            }

            if (!isInitialAlreadySendConfirmCode) {
                sendConfirmationCode()
            }

            hideLoading()
        }
    }

    protected open fun sendStartScreenEvent() {
        AnalyticsHelper.sendScreenEvent("Регистрация: ввод смс-кода")
    }

    override fun setPassword(password: String?) {
        // A null argument leaves the cached code as it was, so a null call with four digits
        // already cached submits them again.
        password?.let { cachedPassword = it }

        // The code is submitted as soon as all four digits are entered
        if (cachedPassword.length == 4) auth()
    }

    protected open fun sendConfirmationCode() {
        getConfirmationCodeAgain()
    }

    override fun getConfirmationCodeAgain() {
        loginModel.getOldConfirmationCode(registrationData.phone,
                {
                    hideLoading()
                    isInitialAlreadySendConfirmCode = true
                },
                { apiError: ModelError -> handleError(apiError) }
        )
    }

    protected fun chooseConfirmType(): CodeConfirmationType {
        return codeConfirmationChooser.chooseConfirmationType(UserActionEvent.UNKNOWN, regSettings)
    }

    override fun auth() {
        showLoading()

        // The first callback closes the screen, the second reports a wrong code and the third
        // shows the error's message; each checks isViewAttached since the view can detach before
        // the answer arrives.
        loginModel.login(registrationData, cachedPassword,
                {
                    if (isViewAttached) {
                        view!!.hideLoadingDialog()
                        view!!.closeWithSuccess()
                    }
                },
                {
                    if (isViewAttached) {
                        view!!.hideLoadingDialog()
                        view!!.showCodeIncorrect()
                    }
                },
                { apiError ->
                    if (isViewAttached) {
                        view!!.hideLoadingDialog()
                        view!!.showIconMessage(apiError.message)
                    }
                }
        )
    }

    /**
     * Clears the cached digits and blanks the view's input so the next four digits start a fresh
     * attempt.
     */
    override fun resetPassword() {
        cachedPassword = ""
        if (isViewAttached) {
            view!!.hideLoadingDialog()
            view!!.showPassword(cachedPassword)
        }
    }

}
