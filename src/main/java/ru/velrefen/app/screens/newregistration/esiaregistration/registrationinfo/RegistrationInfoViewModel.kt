/*
 * Collects the account number, sum and receipt period for account registration and looks the
 * account up. initView must run first, because it fills the lateinit registrationData that every
 * setter and findAccount use. checkData checks the raw field text and toggles buttonEnabled.
 * findAccount sends the stored data to LoginModel. The reply either posts an error text or emits
 * the data paired with the found account. A 400 error carrying code TRC484 or TRC486 flags the
 * account field instead of showing a message.
 */
package ru.velrefen.app.screens.newregistration.esiaregistration.registrationinfo

import android.content.res.Resources
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.AccountData
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.helpers.DatesHelper

class RegistrationInfoViewModel : BaseViewModel() {
    val account = MutableLiveData<String>()
    val sum = MutableLiveData<String>()
    val showReceiptPeriod = MutableLiveData<RegistrationData>()
    val showRegistrationError = MutableLiveData<String>()
    val wrongAccountNumber = MutableLiveData<Boolean>()
    val wrongSum = MutableLiveData<Boolean>()
    val buttonEnabled = MutableLiveData<Boolean>()
    val showPersonalData = SingleLiveEvent<Map<RegistrationData, FoundAccount>>()
    private val loginModel = LoginModel
    private val resource: Resources = App.getContext().resources
    /**
     * Set only in initView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var registrationData: RegistrationData

    fun initView(registrationData: RegistrationData?) {
        this.registrationData = registrationData ?: RegistrationData()
        showReceiptPeriod.postValue(this.registrationData)
        checkPeriod()
    }

    private fun checkPeriod() {
        if (registrationData.receiptPeriod == null) {
            val calendar = Calendar.getInstance()
            // Before the 25th of the month the previous month's receipt is used by default
            if (calendar[Calendar.DAY_OF_MONTH] < 25)
                // Calendar.add rolls the year too, so a call on 10 January defaults to the
                // previous December. From the 25th on, the current month is kept.
                calendar.add(Calendar.MONTH, -1)
            registrationData.receiptPeriod = calendar.time
        }
    }

    fun setAccount(accountNumber: String) {
        registrationData.manualAccountNumber = accountNumber
    }

    fun setSum(sum: String) {
        // A sum starting with '.' raises wrongSum and leaves the stored sum unchanged; nothing
        // here resets wrongSum to false.
        if (sum.isNotBlank() && sum[0] == '.') {
            wrongSum.postValue(true)
            return
        }
        registrationData.sum = getSum(sum)
    }

    fun checkData(accountNumber: String?, sum: String?, isLicenceChecked: Boolean) {
        // Failed checks disable the button and return early.
        if (accountNumber == null || accountNumber.isBlank()) {
            wrongAccountNumber.postValue(true)
            buttonEnabled.postValue(false)
            return
        }
        if (sum == null || sum.isBlank() || sum[0] == '.') {
            wrongSum.postValue(true)
            buttonEnabled.postValue(false)
            return
        }
        // The button is enabled only when both fields pass and the licence box is checked. The
        // wrong-field flags are never cleared by this method.
        if (isLicenceChecked) {
            buttonEnabled.postValue(true)
        } else {
            buttonEnabled.postValue(false)
        }
    }

    fun getRawSum(sum: String): String {
        // Commas become dots before the filter so they survive it: "1 234,50" gives "1234.50".
        // Several dots can remain, as in "1.2.3".
        return sum.replace(",", ".").replace(Regex("[^\\d.]"), "")
    }

    fun getSum(sum: String): Long {
        val rawSum = getRawSum(sum)

        if (!TextUtils.isEmpty(rawSum)) {
            // Kopecks, as the other registration screens keep the sum: "12,99" gives 1299.
            rawSum.toDoubleOrNull()?.let { return Math.round(it * 100) }
        }
        // Empty or unparseable text, such as "1.2.3", yields 0.
        return 0
    }

    fun setReceiptPeriod(date: Date?) {
        // A null date is ignored; a new date is reposted so the view shows the changed period.
        if (date != null) {
            registrationData.receiptPeriod = date
            showReceiptPeriod.postValue(registrationData)
        }
    }

    fun findAccount() {
        val accountData = AccountData(
            registrationData.manualAccountNumber,
            Math.abs(registrationData.sum!!),
            DatesHelper.getDateForRequestDetail(registrationData.receiptPeriod)
        )
        loginModel.findAccount(accountData, { account: FoundAccount? ->
            account?.run {
                if (!account.isSumCorrect) {
                    showRegistrationError.postValue(resource.getString(R.string.text_sum_not_match_the_billing_period))
                } else {
                    // The one-entry map hands both the entered data and the lookup result to a
                    // single event.
                    showPersonalData.postValue(mapOf(registrationData to account))
                }
            }
        }) { error: ModelError ->
            showError(
                error
            )
        }
    }

    private fun showError(error: ModelError) {
        if (error.code == HTTP_BAD_REQUEST) {
            // For a 400, the message is shown unless any listed error has one of the two account
            // codes; in that case only the account field is flagged.
            var showError = true
            if (error.errors != null && error.errors!!.isNotEmpty()) {
                for (dto in error.errors!!) {
                    when (dto.code) {
                        "TRC484", "TRC486" -> {
                            wrongAccountNumber.postValue(true)
                            showError = false
                        }
                    }
                }
            }
            if (showError) showRegistrationError.postValue(error.errorMessage)
        } else responseError.postValue(error)
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400
    }
}
