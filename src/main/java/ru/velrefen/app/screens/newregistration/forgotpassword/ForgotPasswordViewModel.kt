package ru.velrefen.app.screens.newregistration.forgotpassword

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.models.LoginModel
import ru.velrefen.utils.correctPhoneWithoutPlus

/**
 * Password recovery: the phone must belong to a known user before a code is sent to it.
 */
class ForgotPasswordViewModel : BaseViewModel() {

    /**
     * The phone ("+" and digits) to send the recovery code to.
     */
    val showSmsScreen = SingleLiveEvent<String>()

    private val loginModel = LoginModel

    /**
     * Finding the phone's instance also points the app at it, so the code is asked from there.
     */
    fun findUser(phone: String) {
        isLoading(true)
        loginModel.getInstancesByPhone(correctPhoneWithoutPlus(phone), {
            loginModel.getStatus(phone, {
                isLoading(false)
                showSmsScreen.postValue(phone)
            }, { error ->
                isLoading(false)
                showIconMessage(error.errorMessage)
            })
        }, { error ->
            isLoading(false)
            showIconMessage(error.errorMessage)
        })
    }
}
