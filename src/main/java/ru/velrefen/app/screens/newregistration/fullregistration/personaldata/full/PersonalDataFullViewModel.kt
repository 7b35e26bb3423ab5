/*
 * The screen calls init with the found account and setRegistrationData with earlier data, then
 * calls registration with the form values. registration checks the names, e-mail and consent
 * locally, then asks the server about the e-mail. Only a 404 reply fills the shared
 * registrationData and posts it to showNextScreen. The terms URL loads once when the ViewModel is
 * created. setBirthday writes into the same registrationData object, so it has to run after
 * setRegistrationData.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import java.util.Date
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData

/**
 * Personal data of the registration by account: names, birthday, an e-mail no other tenant uses
 * and the consent. The found account goes with the data to the password step.
 */
class PersonalDataFullViewModel : BaseViewModel() {

    val emptyLastName = MutableLiveData<Boolean>()
    val emptyFirstName = MutableLiveData<Boolean>()
    val emailError = MutableLiveData<String?>()
    val showNextScreen = SingleLiveEvent<RegistrationData>()
    val setEmail = MutableLiveData<String>()
    val setFirstName = MutableLiveData<String>()
    val setLastName = MutableLiveData<String>()
    val setMiddleName = MutableLiveData<String>()
    val termsUseService = MutableLiveData<String>()

    val isMoe: Boolean get() = LocalRepository.getInstance().isMoe == true

    private val loginModel = LoginModel
    private val resources = App.getContext().resources
    private var registrationData = RegistrationData()
    private var foundAccount: FoundAccount? = null

    init {
        // The init block runs once per ViewModel instance, so a configuration change does not
        // request the settings again.
        loadTermsOfUse()
    }

    private fun loadTermsOfUse() {
        loginModel.getRegistrationSettings({ settings ->
            val url = resources.getString(R.string.text_basic_private_policy)
            // A null settings object and a null or blank URL all fall back to the bundled string;
            // for example, a termsOfUseUrl of " " posts the resource text.
            termsUseService.postValue(settings?.termsOfUseUrl.takeIf { !it.isNullOrBlank() } ?: url)
        }, { error ->
            showResponseError(error)
        })
    }

    fun init(account: FoundAccount) {
        // registration copies this account's number into the data; without this call no account
        // number is set.
        foundAccount = account
    }

    /**
     * Data known before this step (from ESIA or the earlier screens) fills the form.
     */
    fun setRegistrationData(data: RegistrationData) {
        // This replaces the whole object, so a birthday set before this call is dropped and
        // setBirthday must come afterwards.
        registrationData = data
        // Null or blank values are not posted, so a field keeps whatever it already shows.
        data.email?.takeIf { it.isNotBlank() }?.let { setEmail.postValue(it) }
        data.firstName?.takeIf { it.isNotBlank() }?.let { setFirstName.postValue(it) }
        data.lastName?.takeIf { it.isNotBlank() }?.let { setLastName.postValue(it) }
        data.middleName?.takeIf { it.isNotBlank() }?.let { setMiddleName.postValue(it) }
    }

    /**
     * These setters let the screen post its own live field checks to the same LiveData that
     * registration uses.
     */
    fun updateFirstNameMessage(empty: Boolean) {
        emptyFirstName.postValue(empty)
    }

    fun updateLastNameMessage(empty: Boolean) {
        emptyLastName.postValue(empty)
    }

    fun updateErrorEmailMessage(message: String) {
        emailError.postValue(message)
    }

    /**
     * An e-mail that already belongs to a tenant gets messageError; an unknown one is fine.
     */
    fun checkUseEmailAnotherUser(email: String, messageError: String) {
        // Only a success reply posts the error. Any failure, a 404 or a network error, is ignored,
        // so this check never clears an earlier error.
        loginModel.getStatusEmail(email, {
            emailError.postValue(messageError)
        }, { })
    }

    fun setBirthday(date: Date) {
        registrationData.birthDate = date
    }

    /**
     * Names, a well-formed e-mail and the consent are required; the e-mail is looked up once more
     * so that one of another tenant stops the registration here.
     */
    fun registration(lastName: String, firstName: String, patronymic: String, email: String, agreement: Boolean) {
        // Both names are checked before returning, so both errors can show at once.
        if (lastName.isBlank() || firstName.isBlank()) {
            if (lastName.isBlank()) emptyLastName.postValue(true)
            if (firstName.isBlank()) emptyFirstName.postValue(true)
            return
        }
        // An empty or malformed e-mail returns here without this method posting any emailError.
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) return
        if (!agreement) {
            showIconMessage(resources.getString(R.string.text_personal_data_consent_required))
            return
        }

        isLoading(true)
        // A success reply means some tenant already has this e-mail; only a 404 counts as free,
        // and any other error shows its message.
        loginModel.getStatusEmail(email.trim(), {
            isLoading(false)
            emailError.postValue(resources.getString(R.string.text_email_use_another_user))
        }, { error ->
            isLoading(false)
            if (error.code == 404) {
                registrationData.lastName = lastName.trim()
                registrationData.firstName = firstName.trim()
                registrationData.middleName = patronymic.trim()
                registrationData.email = email.trim()
                // If init was not called or the account is null, aisAccount keeps its previous
                // value.
                foundAccount?.account?.let { registrationData.aisAccount = it }
                showNextScreen.postValue(registrationData)
            } else {
                showIconMessage(error.errorMessage)
            }
        })
    }
}
