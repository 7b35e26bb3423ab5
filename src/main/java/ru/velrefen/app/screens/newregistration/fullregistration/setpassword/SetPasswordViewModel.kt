/*
 * Checks a password entered on the password screen and, if it passes, sends it to one of three
 * LoginModel calls: resetting a forgotten password and then logging in, full tenant registration,
 * or setting a short password with a temporary token. The values given to init pick the call.
 * Check failures and request results reach the screen through the LiveData and SingleLiveEvent
 * fields, plus isLoading and responseError from BaseViewModel.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.setpassword

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.RegisterTenantInfo
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.request.LoginRequest

class SetPasswordViewModel : BaseViewModel() {

    private var phone: String? = null
    private var registrationData: RegistrationData? = RegistrationData()
    private var tmpToken: String? = null
    val wrongSizePassword = MutableLiveData<Boolean>()
    val sameNumber = MutableLiveData<Boolean>()
    val wrongSymbols = MutableLiveData<Boolean>()
    val showSetPinCode = SingleLiveEvent<Boolean>()
    val showLogin = SingleLiveEvent<Boolean>()

    private val loginModel = LoginModel

    private var isForgotPassword = false

    /**
     * Must run before setPassword, because the flag and which of registrationData and tmpToken are
     * null decide where setPassword sends the password.
     */
    fun init(
        registrationData: RegistrationData?,
        isForgotPassword: Boolean,
        tmpToken: String?,
        phone: String?
    ) {
        this.registrationData = registrationData
        this.isForgotPassword = isForgotPassword
        this.tmpToken = tmpToken
        this.phone = phone
    }

    fun setPassword(password: String?) {
        val isValid = checkPassword(password)

        if (!isValid) return

        // Branches are tried in order, so the forgot-password flag wins over registrationData, and
        // tmpToken is used only when registrationData is null; if none applies, the valid password
        // is dropped without a request.
        when {
            isForgotPassword -> setNewPassword(password!!)
            registrationData != null -> {
                val registerTenantInfo = RegisterTenantInfo(registrationData!!).apply {
                    this.password = password
                }
                registration(registerTenantInfo)
            }
            tmpToken != null -> {
                setShortPassword(password!!)
            }
        }
    }

    private fun setShortPassword(password: String) {
        isLoading.postValue(true)
        loginModel.setShortPassword(password, {
            LocalRepository.getInstance().setAuthToken(it.token)
            showSetPinCode.postValue(true)
            isLoading.postValue(false)
        }, {
            responseError.postValue(it)
            isLoading.postValue(false)
        })
    }

    private fun setNewPassword(password: String) {
        isLoading.postValue(true)
        // isLoading stays true on success because login clears it after signing in with the stored
        // phone and the new password.
        loginModel.setNewPassword(password, {
            login(LoginRequest(phone, null, password, null))
        }, {
            isLoading.postValue(false)
            responseError.postValue(it)
        })
    }

    fun registration(registerTenantInfo: RegisterTenantInfo) {
        isLoading.postValue(true)
        loginModel.fullRegister(registerTenantInfo, {
            LocalRepository.getInstance().setRegistered(registrationData!!.phone, it.token)
            showSetPinCode.postValue(true)
            // Setting the flag means any later setPassword call on this instance goes to
            // setNewPassword instead of registering again.
            isForgotPassword = true
            isLoading.postValue(false)
        }, {
            isLoading.postValue(false)
            responseError.postValue(it)
        })
    }

    private fun login(data: LoginRequest) {
        loginModel.login(data, {
            LocalRepository.getInstance().setRegistered(phone, it.token)
            showLogin.postValue(true)
            isLoading.postValue(false)
        }, {
            isLoading.postValue(false)
            responseError.postValue(it)
        })
    }

    private fun checkPassword(password: String?): Boolean {
        // The checks run left to right and stop at the first failure, so the null-or-empty check
        // guards the password!! that follows, and later flags are not updated.
        return !(checkEmptyPassword(password)
                || checkLengthPassword(password!!)
                || !checkSymbols(password)
                || checkTheSameNumber(password))
    }

    private fun checkEmptyPassword(password: String?): Boolean {
        val wrongSize = password.isNullOrEmpty()
        if (wrongSize) wrongSizePassword.postValue(wrongSize)
        return wrongSize
    }

    fun checkLengthPassword(password: String): Boolean {
        // Posts false as well as true, which clears an earlier size error; a five-character
        // password gives wrongSize true.
        val wrongSize = password.count() < 6
        wrongSizePassword.postValue(wrongSize)
        return wrongSize
    }

    private fun checkSymbols(password: String): Boolean {
        // The password passes if at least one character is an ASCII digit or Latin letter, so
        // "пароль" fails but "пароль1" passes.
        val pattern = Regex("[0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM]")
        if (pattern.find(password) == null) {
            wrongSymbols.postValue(true)
        } else {
            wrongSymbols.postValue(false)
        }
        return pattern.find(password) != null
    }

    /**
     * Lets the screen run a single check on its own; only the LiveData update matters, and the
     * result is dropped.
     */
    fun passwordSameNumber(password: String) {
        checkTheSameNumber(password)
    }

    fun passwordSymbols(password: String) {
        checkSymbols(password)
    }

    /**
     * Returns true, rejecting the password, when a digit is immediately followed by the same
     * character: "ab112c" stops at index 2 because index 3 is also '1', while "1a1" passes.
     */
    private fun checkTheSameNumber(
        password: String
    ): Boolean {
        var allowedPassword = false
        (password.indices).forEach {
            if (password[it].isDigit()) {
                if (it < password.length - 1) {
                    allowedPassword = password[it] == password[it + 1]
                    if (allowedPassword) {
                        sameNumber.postValue(allowedPassword)
                        return allowedPassword
                    }
                }
            }
        }
        sameNumber.postValue(allowedPassword)
        return allowedPassword
    }
}
