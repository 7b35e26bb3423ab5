package ru.velrefen.app.screens.newregistration.fullregistration.personaldata

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RegistrationData

/**
 * Personal data of the registration by address: first and last name and an e-mail that no other
 * tenant uses. The checked data goes on to the password step.
 */
class PersonalDataViewModel : BaseViewModel() {

    val emptyFirstName = MutableLiveData<Boolean>()
    val emptyLastName = MutableLiveData<Boolean>()

    /**
     * "" means the e-mail is required but missing, other text is the error itself, null clears it.
     */
    val emailError = MutableLiveData<String?>()
    val nextScreen = SingleLiveEvent<Boolean>()

    var registrationData = RegistrationData()
        private set

    private val loginModel = LoginModel
    private val resources = App.getContext().resources

    fun init(data: RegistrationData?) {
        if (data != null) registrationData = data
    }

    fun sendPersonalData(firstName: String, lastName: String, email: String) {
        emptyFirstName.postValue(firstName.isBlank())
        emptyLastName.postValue(lastName.isBlank())
        val emailValid = when {
            email.isBlank() -> {
                emailError.postValue("")
                false
            }
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> {
                emailError.postValue(resources.getString(R.string.text_email_not_contains_symbol))
                false
            }
            else -> true
        }
        if (firstName.isBlank() || lastName.isBlank() || !emailValid) return

        isLoading(true)
        // A known e-mail belongs to another tenant; 404 means it is free.
        loginModel.getStatusEmail(email.trim(), {
            isLoading(false)
            emailError.postValue(resources.getString(R.string.text_email_use_another_user))
        }, { error ->
            isLoading(false)
            if (error.code == 404) {
                registrationData.firstName = firstName.trim()
                registrationData.lastName = lastName.trim()
                registrationData.email = email.trim()
                nextScreen.postValue(true)
            } else {
                showIconMessage(error.errorMessage)
            }
        })
    }
}
