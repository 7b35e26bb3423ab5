/*
 * validate trims the login, chooses e-mail or phone by the presence of '@', and posts a
 * ValidateField so the screen can mark fields. Only when all checks pass does it build a
 * LoginRequest carrying exactly one of phone or e-mail and call login. On success the token is
 * stored with a phone in LocalRepository and emitted. On a 429 reply the last m:ss in the message
 * becomes seconds, and a coroutine posts the remaining time once per second. savePhone supplies
 * the phone stored after an e-mail sign-in.
 */
package ru.velrefen.app.screens.newregistration.login

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.login.ValidateField
import ru.velrefen.domain.models.request.LoginRequest
import ru.velrefen.utils.correctPhoneWithPlus

/**
 * Sign-in with phone (or e-mail) and password. After too many wrong attempts the server locks the
 * sign-in for a while; the time left is counted down in seconds.
 */
class LoginPasswordViewModel : BaseViewModel() {

    /**
     * The auth token of a successful sign-in.
     */
    val token = SingleLiveEvent<String?>()
    val validateState = MutableLiveData<ValidateField>()

    /**
     * Seconds until the next attempt is allowed; 0 means the sign-in is open.
     */
    val countNextEnterPassword = MutableLiveData<Long>()

    private val loginModel = LoginModel
    private var phone: String = ""
    private var countdown: Job? = null

    fun savePhone(phone: String) {
        this.phone = phone
    }

    fun validate(login: String, password: String) {
        val trimmedLogin = login.trim()
        val isEmail = trimmedLogin.contains('@')
        val isLoginCorrect = if (isEmail) {
            Patterns.EMAIL_ADDRESS.matcher(trimmedLogin).matches()
        } else {
            // Only digits are counted, so "+7 (900) 123-45-67" has 11 and passes whatever
            // separators it uses.
            trimmedLogin.count { it in '0'..'9' } == PHONE_DIGITS
        }
        val state = ValidateField(trimmedLogin.isEmpty(), password.isEmpty(), isLoginCorrect)
        validateState.postValue(state)
        if (state.isLoginEmpty || state.isPasswordEmpty || !state.isLoginCorrect) return

        val request = if (isEmail) {
            LoginRequest(null, trimmedLogin, password, null)
        } else {
            LoginRequest(correctPhoneWithPlus(trimmedLogin), null, password, null)
        }
        login(request)
    }

    private fun login(request: LoginRequest) {
        isLoading(true)
        loginModel.login(request, { result ->
            isLoading(false)
            val authToken = result?.token
            // A success without a token hides the loader and emits nothing.
            if (authToken.isNullOrBlank()) return@login
            // For an e-mail sign-in request.phone is null, so the phone given to savePhone is
            // stored instead.
            LocalRepository.getInstance().setRegistered(request.phone ?: correctPhoneWithPlus(phone), authToken)
            token.postValue(authToken)
        }, { error ->
            isLoading(false)
            if (error.code == HTTP_TOO_MANY_REQUESTS) {
                val seconds = lockSeconds(error)
                // A 429 reply with no readable time shows the server's message instead of a
                // countdown.
                if (seconds > 0) startCountdown(seconds) else showIconMessage(error.errorMessage)
            } else {
                handleError(error)
            }
        })
    }

    /**
     * The lock message ends with the time left as m:ss ("... Повторите через 2:59").
     */
    private fun lockSeconds(error: ModelError): Long {
        // The last match wins; for "... Повторите через 2:59" this gives 2 * 60 + 59 = 179
        // seconds, and no match gives 0.
        val match = LOCK_TIME.findAll(error.errorMessage ?: "").lastOrNull() ?: return 0
        return match.groupValues[1].toLong() * 60 + match.groupValues[2].toLong()
    }

    private fun startCountdown(seconds: Long) {
        // Cancelling the previous job stops two countdowns from posting over each other when locks
        // come one after another.
        countdown?.cancel()
        // viewModelScope cancels this loop when the ViewModel is cleared.
        countdown = viewModelScope.launch {
            var left = seconds
            while (left > 0) {
                // With 179 the loop posts 179, 178 and so on once per second down to 1, then 0
                // opens the sign-in.
                countNextEnterPassword.postValue(left)
                delay(1000)
                left--
            }
            countNextEnterPassword.postValue(0)
        }
    }

    companion object {
        private const val PHONE_DIGITS = 11
        private const val HTTP_TOO_MANY_REQUESTS = 429
        /**
         * Minutes may have any number of digits; seconds must have exactly two.
         */
        private val LOCK_TIME = Regex("(\\d+):(\\d{2})")
    }
}
