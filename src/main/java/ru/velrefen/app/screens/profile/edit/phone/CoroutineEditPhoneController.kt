/*
 * Edits the phone number on the given User and sends it for code confirmation. On attach it loads
 * registration settings in controllerScope, then on the main thread picks the confirmation type,
 * shows mainPhone and sets the next button. setPhone stores input and re-checks isPhoneValid.
 * sendClicked requests the update and moves the view to code confirmation, and codeWasConfirmed
 * then returns the user to the view.
 */
package ru.velrefen.app.screens.profile.edit.phone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.velrefen.app.screens._base.controller.CoroutineBaseController
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.UserModelOperations
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.user.User
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.usecase.configuration.ConfigurationManager
import ru.velrefen.modern.domain.usecase.configuration.SingleConfigurationManager
import ru.velrefen.modern.domain.usecase.registration.CodeConfirmationChooserImpl

class CoroutineEditPhoneController<V : EditPhoneViewOperations> (private val cachedUserInfo: User)
    : CoroutineBaseController<V>() {

    private val userModel: UserModelOperations = UserModel()
    private val configManager: ConfigurationManager = SingleConfigurationManager
    private val codeConfirmationChooser: CodeConfirmationChooserImpl = CodeConfirmationChooserImpl
    /**
     * This is set only inside the coroutine started by onTakeView. Reading it in sendClicked
     * before that coroutine finishes throws UninitializedPropertyAccessException.
     */
    protected lateinit var regSettings: RegistrationSettings

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
        view.showLoadingDialog()
        controllerScope.launch {
            regSettings = configManager.getRegistrationSettings()
            // The view and form calls run on the main dispatcher, whatever dispatcher
            // controllerScope uses to load the settings.
            withContext(Dispatchers.Main) {
                view.changeConfirmationType(
                    codeConfirmationChooser.chooseConfirmationType(
                        UserActionEvent.UNKNOWN, regSettings
                    )
                )
                view.showUserPhone(cachedUserInfo.mainPhone)
                updateForm()
                view.hideLoadingDialog()
            }
        }
    }

    fun setPhone(phone: String?) {
        cachedUserInfo.phone = phone
        updateForm()
    }

    fun sendClicked() {
        if (isViewAttached()) {
            view!!.showLoadingDialog()
        }
        // A null phone, before any input, falls back to mainPhone, and prepareRegistrationData
        // applies the same rule for the confirmation screen.
        val data = cachedUserInfo.phone ?: cachedUserInfo.mainPhone
        userModel.updatePhone(
            data,
            codeConfirmationChooser.chooseConfirmationType(
                UserActionEvent.UNKNOWN,
                regSettings
            ),
            {
                if (isViewAttached()) {
                    view!!.hideLoadingDialog()
                    view!!.moveToConfirmCode(prepareRegistrationData())
                }
            }, { error -> handleError(error) }
        )
    }

    fun codeWasConfirmed() {
        if (isViewAttached()) {
            view!!.closeScreenWithSuccess(cachedUserInfo)
        }
    }

    private fun prepareRegistrationData() = RegistrationData().apply {
        phone = cachedUserInfo.phone ?: cachedUserInfo.mainPhone
        isAlreadySendConfirmCode = true
    }

    private fun updateForm() {
        // Requires an attached view, because the !! throws otherwise.
        view!!.setNextButtonEnabled(cachedUserInfo.isPhoneValid)
    }
}
