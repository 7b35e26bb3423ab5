package ru.velrefen.app.screens.newregistration.fullregistration.connectiondata

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RequestRegistrationData
import ru.velrefen.utils.correctPhoneWithPlus

/**
 * Request for connection when the typed account or address is not served: names, address and
 * e-mail go to the managing company as a registration request, with the phone confirmed by code
 * that the screen was opened with (its PHONE extra).
 */
class ConnectionDataViewModel(savedState: SavedStateHandle) : BaseViewModel() {

    val emptyFirstName = MutableLiveData<Boolean>()
    val emptyLastName = MutableLiveData<Boolean>()
    val emptyYourAddress = MutableLiveData<Boolean>()
    val emailError = MutableLiveData<String>()
    val requestSent = MutableLiveData<Boolean>()
    val termsUseService = MutableLiveData<String>()

    private val loginModel = LoginModel
    private val resources = App.getContext().resources
    private val phone = savedState.get<String>(ConnectionDataActivity.PHONE).orEmpty()

    val isMoe: Boolean get() = LocalRepository.getInstance().isMoe == true

    init {
        loadTermsOfUse()
    }

    private fun loadTermsOfUse() {
        loginModel.getRegistrationSettings({ settings ->
            val url = resources.getString(R.string.text_basic_private_policy)
            termsUseService.postValue(settings?.termsOfUseUrl.takeIf { !it.isNullOrBlank() } ?: url)
        }, { error ->
            showResponseError(error)
        })
    }

    /**
     * Names and address are required, and the e-mail must be well formed; the notify flag only
     * tells whether the user wants news by e-mail.
     */
    fun sendData(
        lastName: String,
        firstName: String,
        patronymic: String,
        address: String,
        flat: String,
        email: String,
        notify: Boolean
    ) {
        var valid = true
        if (lastName.isBlank()) {
            emptyLastName.postValue(true)
            valid = false
        }
        if (firstName.isBlank()) {
            emptyFirstName.postValue(true)
            valid = false
        }
        if (address.isBlank()) {
            emptyYourAddress.postValue(true)
            valid = false
        }
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false
        }
        if (!valid) return

        isLoading(true)
        loginModel.sendNewRequestConnection(
            RequestRegistrationData(firstName.trim(), lastName.trim(),
                phone.takeIf { it.isNotBlank() }?.let { correctPhoneWithPlus(it) }, email.trim(),
                if (flat.isBlank()) address.trim() else address.trim() + ", кв. " + flat.trim()),
            {
                isLoading(false)
                requestSent.postValue(true)
            },
            { error ->
                isLoading(false)
                showIconMessage(error.errorMessage)
            })
    }

    fun updateErrorEmailMessage(message: String) {
        emailError.postValue(message)
    }

    /**
     * An e-mail that already belongs to a tenant gets messageError; an unknown one is fine.
     */
    fun checkUseEmailAnotherUser(email: String, messageError: String) {
        loginModel.getStatusEmail(email, {
            emailError.postValue(messageError)
        }, { })
    }
}
