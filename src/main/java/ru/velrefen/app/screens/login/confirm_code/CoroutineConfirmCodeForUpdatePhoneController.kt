/*
 * Reuses the base confirmation screen for changing the phone number. The code is requested through
 * the user model's updatePhone with a chosen delivery type and checked with
 * confirmCodeForUpdatePhone. Whether to request a code on attach depends on the
 * isAlreadySendConfirmCode flag in the passed registration data, not on the base controller's own
 * flag.
 */
package ru.velrefen.app.screens.login.confirm_code

import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.UserModelOperations
import ru.velrefen.domain.models.RegistrationData

class CoroutineConfirmCodeForUpdatePhoneController<V : ConfirmCodeViewOperations>(registrationData: RegistrationData)
    : CoroutineConfirmCodeController<V>(registrationData) {

    private val userModel: UserModelOperations = UserModel()

    override fun auth() {
        view!!.showLoadingDialog()

        loginModel.confirmCodeForUpdatePhone(registrationData.phone, cachedPassword,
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

                        // After an error the entered code is discarded so the user can type it
                        // again.
                        resetPassword()
                    }
                }
        )
    }

    override fun sendConfirmationCode() {
        // Runs inside the onTakeView coroutine after regSettings is set, which chooseConfirmType
        // in getConfirmationCodeAgain needs.
        if (!registrationData.isAlreadySendConfirmCode) getConfirmationCodeAgain()
    }

    override fun getConfirmationCodeAgain() {
        userModel.updatePhone(registrationData.phone, chooseConfirmType(),
                {
                    // A newly sent code invalidates whatever was typed, so the cache and the
                    // view's input are both cleared.
                    cachedPassword = ""
                    if (isViewAttached) {
                        view!!.hideLoadingDialog()
                        view!!.showPassword(cachedPassword)
                    }
                },
                { apiError ->
                    if (isViewAttached) {
                        view!!.hideLoadingDialog()
                        // A failed send shows the resend question with the error's code instead of
                        // an error message.
                        view!!.showResentCodeQuestion(apiError.code)
                    }
                }
        )
    }

}
