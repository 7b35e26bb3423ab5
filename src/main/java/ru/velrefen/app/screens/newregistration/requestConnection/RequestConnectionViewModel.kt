package ru.velrefen.app.screens.newregistration.requestConnection

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RequestRegistrationData
import ru.velrefen.utils.correctPhoneWithPlus

/**
 * Request for connection of an address the server does not serve: the user leaves a name, a phone
 * and an e-mail to be called back.
 */
class RequestConnectionViewModel : BaseViewModel() {

    val emptyLastName = MutableLiveData<Boolean?>()
    val emptyFirstName = MutableLiveData<Boolean?>()

    /**
     * Blank text stands for the required-field error.
     */
    val phoneNumberError = MutableLiveData<String?>()

    /**
     * "" means the e-mail is required but missing, other text is the error itself.
     */
    val emailError = MutableLiveData<String?>()
    val requestSent = MutableLiveData<Boolean>()

    private val loginModel = LoginModel
    private val resources = App.getContext().resources
    private var address = ""

    /**
     * The address that was not found, as the user typed it.
     */
    fun setAddress(address: String) {
        this.address = address
    }

    fun sendRequestConnection(firstName: String, lastName: String, phone: String, email: String) {
        var valid = true
        if (firstName.isBlank()) {
            emptyFirstName.postValue(true)
            valid = false
        }
        if (lastName.isBlank()) {
            emptyLastName.postValue(true)
            valid = false
        }
        val digits = phone.count { it in '0'..'9' }
        if (digits == 0) {
            phoneNumberError.postValue("")
            valid = false
        } else if (digits != PHONE_DIGITS) {
            phoneNumberError.postValue(resources.getString(R.string.text_error_entered_phone))
            valid = false
        }
        if (email.isBlank()) {
            emailError.postValue("")
            valid = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            emailError.postValue(resources.getString(R.string.text_email_not_contains_symbol))
            valid = false
        }
        if (!valid) return

        isLoading(true)
        loginModel.sendNewRequestConnection(
            RequestRegistrationData(firstName.trim(), lastName.trim(), correctPhoneWithPlus(phone), email.trim(), address),
            {
                isLoading(false)
                requestSent.postValue(true)
            },
            { error ->
                isLoading(false)
                showIconMessage(error.errorMessage)
            })
    }

    companion object {
        private const val PHONE_DIGITS = 11
    }
}
