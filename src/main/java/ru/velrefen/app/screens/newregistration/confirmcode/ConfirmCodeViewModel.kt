/*
 * Drives the confirmation-code screen. Its inputs come from a Bundle. The first initView loads the
 * registration settings in a coroutine, picks the confirmation channel, publishes that channel and
 * sends the code, and a successful send starts the resend timer. The view pushes button and
 * message state back through the setters. checkConfirmCode verifies the entered code and, on
 * success, posts exactly one navigation event chosen by priority. registrationSettings is lateinit
 * and is assigned only in the loading coroutine, so the public sendConfirmationCode and the
 * success routing must not run before that load has finished.
 */
package ru.velrefen.app.screens.newregistration.confirmcode

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.ToggleType
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.modern.domain.usecase.configuration.ConfigurationManager
import ru.velrefen.modern.domain.usecase.registration.CodeConfirmationChooser

class ConfirmCodeViewModel(
    private val loginModel: LoginModel,
    private val configManager: ConfigurationManager,
    private val codeConfirmationChooser: CodeConfirmationChooser,
    params: Bundle,
) : BaseViewModel() {

    /**
     * If a key is missing, the !! throws when the view model is built, so the Bundle must carry
     * both parcelables.
     */
    private val regDataParam: RegistrationData =
        params.getParcelable(REGISTRATION_DATA)!! // обязательный параметр
    private val uaEventParam: UserActionEvent =
        params.getParcelable(USER_ACTION_EVENT)!! // обязательный параметр
    /**
     * Both flags default to false when their key is absent.
     */
    private val isForgotPassParam: Boolean =
        params.getBoolean(FORGOT_PASSWORD, false)
    private val isEsiaRegistrationParam: Boolean =
        params.getBoolean(ESIA_REGISTRATION, false)

    /**
     * Read by sendConfirmationCode and successCode; reading it before
     * loadRegistrationSettingsAndSendCode assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var registrationSettings: RegistrationSettings
    /**
     * Set only after a successful send, so a repeated initView after a failed or still pending
     * send loads the settings and sends again.
     */
    private var isInitialAlreadySendConfirmCode = false

    val enabledRepeatButton = MutableLiveData<Boolean>()
    val messageVisibility = MutableLiveData<Int>()
    /**
     * Holds the seconds until another code may be requested, taken from the send response.
     */
    val timerStart = MutableLiveData<Int>()
    val errorCode = MutableLiveData<Boolean>()
    val confirmCodeDesc = MutableLiveData<CodeConfirmationType>()

    val showFullRegistration = SingleLiveEvent<RegistrationData>()
    val showQrOrPersonalAccountRegistration = SingleLiveEvent<RegistrationData>()
    val showEsiaRegistration = SingleLiveEvent<RegistrationData>()
    val showAddressesRegistration = SingleLiveEvent<RegistrationData>()
    val showNewPassword = SingleLiveEvent<RegistrationData>()

    fun initView() {
        if (!isInitialAlreadySendConfirmCode) {
            loadRegistrationSettingsAndSendCode()
        }
        // Runs on every initView call, so the resend button and its message are reset even when no
        // new code is sent.
        enabledRepeatButton.postValue(false)
        messageVisibility.postValue(View.INVISIBLE)
    }

    fun setEnabledRepeatButton(isEnabled: Boolean) {
        enabledRepeatButton.postValue(isEnabled)
    }

    fun setVisibilityMesRepeat(visibility: Int) {
        messageVisibility.postValue(visibility)
    }

    /**
     * For a resend requested by the view, recomputes the channel from the settings that were
     * already loaded.
     */
    fun sendConfirmationCode() {
        sendConfirmationCode(chooseConfirmationType(registrationSettings))
    }

    private fun sendConfirmationCode(confirmationType: CodeConfirmationType) {
        val phone = regDataParam.phone
        loginModel.sendConfirmationCode(
            phone,
            confirmationType,
            uaEventParam,
            { response ->
                timerStart.postValue(response.secondsToNextCode)
                // Marked here rather than before the call, so only a send the server accepted
                // suppresses the initial send.
                isInitialAlreadySendConfirmCode = true
            },
            { responseError.postValue(it) },
        )
    }

    fun checkConfirmCode(code: String) {
        isLoading(true)
        loginModel.checkConfirmationCode(
            code,
            uaEventParam,
            { successCode() },
            {
                // HTTP 400 is treated as a wrong code and shown inline through errorCode; any
                // other or null error goes to the shared responseError.
                if (it?.code == 400) {
                    errorCode.postValue(true)
                } else responseError.postValue(it)
                isLoading(false)
            }
        )
    }

    private fun loadRegistrationSettingsAndSendCode() {
        isLoading(true)
        viewModelScope.launch {
            // Assigned first in the coroutine so that the channel choice below and the later
            // success routing see the loaded settings.
            registrationSettings = configManager.getRegistrationSettings()
            val confirmationType = chooseConfirmationType(registrationSettings)
            // Published so the screen can describe the channel the code is sent through.
            confirmCodeDesc.postValue(confirmationType)
            sendConfirmationCode(confirmationType)
            isLoading(false)
        }
    }

    private fun chooseConfirmationType(regSettings: RegistrationSettings): CodeConfirmationType {
        return codeConfirmationChooser.chooseConfirmationType(uaEventParam, regSettings)
    }

    private fun successCode() {
        // The toggle is read from the repository singleton at success time, not cached.
        val showPaymentRegistration = LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON)
        // Branches are checked top to bottom. For example, a password reset goes to the
        // new-password screen even when registration is restricted by addresses, and the ESIA flag
        // matters only when neither earlier case holds.
        when {
            // Если пользователь выбрал восстановление пароля -
            // других шагов нет, показываем ввод нового пароля
            isForgotPassParam -> showNewPassword.postValue(regDataParam)
            registrationSettings.isRegistrationRestrictedByAddresses -> showAddressesRegistration.postValue(regDataParam)
            isEsiaRegistrationParam -> showEsiaRegistration.postValue(regDataParam)
            showPaymentRegistration -> showFullRegistration.postValue(regDataParam)
            else -> showQrOrPersonalAccountRegistration.postValue(regDataParam)
        }
    }

    /**
     * Bundle keys the caller must use when building params.
     */
    companion object {
        const val REGISTRATION_DATA = "REGISTRATION_DATA"
        const val USER_ACTION_EVENT = "USER_ACTION_EVENT"

        // если значение true, экран по вводу кода был показан
        // в связи с выбором пользователем действия "Восстановить пароль"
        const val FORGOT_PASSWORD = "FORGOT_PASSWORD"

        // флаг регистрации по ЕСИА
        const val ESIA_REGISTRATION = "ESIA_REGISTRATION"
    }
}
