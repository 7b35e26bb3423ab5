/*
 * Drives the email step of re-registration. init keeps the incoming token and, when the
 * AUTH_COMMON toggle is on, loads the terms link and shows the common layout.
 * updateErrorEmailMessage must run before checkEmail, because checkEmail only sends the email once
 * the last validation message was blank. On success the server's token is stored and emitted on
 * setPassword.
 */
package ru.velrefen.app.screens.newregistration.reregistration

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.ToggleType

class SetEmailViewModel : BaseViewModel() {

    /**
     * Filled either by local validation or by a TRC137 entry in a 400 response.
     */
    val emailError: MutableLiveData<String?> = MutableLiveData()
    /**
     * Starts false, so checkEmail ignores input until a blank validation message arrives.
     */
    private var emailCorrect = false

    val setPassword = SingleLiveEvent<String>()
    val termsUseService = MutableLiveData<String>()
    private val loginModel = LoginModel
    val showCommonRegistration = MutableLiveData<Boolean>()
    private var token = ""
    private val resources: Resources = App.getContext().resources

    fun init(token: String) {
        if (LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON)) {
            loadRegistrationSettings()
            showCommonRegistration.postValue(true)
        }
        this.token = token
    }

    private fun loadRegistrationSettings() {
        loginModel.getRegistrationSettings({ data ->
            val url = resources.getString(R.string.text_basic_private_policy)
            // A null or blank termsOfUseUrl falls back to the bundled policy link.
            termsUseService.postValue(data.termsOfUseUrl.takeIf { !it.isNullOrBlank() } ?: url)
        }, { error: ModelError ->
            responseError.postValue(error)
        })
    }

    fun checkEmail(email: String) {
        if (emailCorrect) {
            setEmail(email)
        }
    }

    private fun setEmail(email: String) {
        // The token from init is stored for this request and is replaced by the response's token
        // on success.
        LocalRepository.getInstance().setTmpAuthToken(token)
        loginModel.setShortEmail(email, { data ->
            LocalRepository.getInstance().setTmpAuthToken(data.token)
            setPassword.postValue(data.token)
        }, { error ->
            if (error.code == 400) {
                error.errors.forEach {
                    if (it.code == "TRC137") {
                        emailError.postValue(it.message)
                    }
                }
            }
            // Every failure reaches responseError, even after a field error was posted.
            responseError.postValue(error)
        })
    }

    fun updateErrorEmailMessage(msg: String?) {
        emailCorrect = if (msg.isNullOrBlank()) {
            true
        } else {
            emailError.postValue(msg)
            false
        }
    }
}
