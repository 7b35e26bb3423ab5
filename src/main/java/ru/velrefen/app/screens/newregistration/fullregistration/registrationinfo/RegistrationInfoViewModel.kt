/*
 * Builds a RegistrationData from QR text and user input, validates the account number and sum, and
 * then asks LoginModel to find the account. setRegistrationData should be called before initView,
 * because initView fills in the period and phone on whichever object is stored at that moment.
 * checkData posts only the first failing validation flag. When everything passes, findAccount
 * sends the sum in kopecks with the formatted period and routes the result to showAddress,
 * showPersonalData or an error LiveData. Loading is switched on before the request and off in both
 * callbacks.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo

import android.content.res.Resources
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToLong
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.AccountData
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.modern.helpers.DatesHelper

class RegistrationInfoViewModel : BaseViewModel() {
    val account = MutableLiveData<String>()
    val sum = MutableLiveData<String>()
    val receiptPeriod = MutableLiveData<RegistrationData>()

    val registrationError = MutableLiveData<String>()
    val requestConnection = SingleLiveEvent<Boolean>()

    val emptyAccountNumber = MutableLiveData<Boolean>()
    val wrongAccountNumber = MutableLiveData<Boolean>()
    val wrongSum = MutableLiveData<Boolean>()
    val emptySum = MutableLiveData<Boolean>()

    val showAddress = SingleLiveEvent<FoundAccount>()
    val showPersonalData = SingleLiveEvent<Map<RegistrationData, FoundAccount>>()

    /**
     * This is a single mutable object: setRegistrationData replaces it, and the setters below
     * change its fields in place.
     */
    private var registrationData: RegistrationData = RegistrationData()
    private val loginModel: LoginModel = LoginModel
    private val resource: Resources = App.getContext().resources

    fun setRegistrationData(registrationData: RegistrationData) {
        this.registrationData = registrationData
    }

    /**
     * QR data is applied first, so checkPeriod fills the period only if it is still null after
     * that. The phone is set after receiptPeriod is posted, but observers still see it because the
     * same object is posted.
     */
    fun initView(qrData: String?, phone: String?) {
        if (!qrData.isNullOrEmpty()) {
            setQrData(qrData)
        }
        checkPeriod()

        receiptPeriod.postValue(registrationData)
        if (!phone.isNullOrEmpty()) registrationData.phone = phone
    }

    private fun setQrData(qrData: String) {
        registrationData.setQrResult(qrData)
        account.postValue(registrationData.manualAccountNumber)
        if (registrationData.sum != null) {
            // The stored sum (kopecks) is shown in roubles as a positive value, with the text after
            // the first space cut off.
            val price = StringsHelper.getFormattedPrice(abs(registrationData.sum!!) / 100.0, "0.00", true)
            sum.postValue(price.substringBefore(" "))
        }
    }

    // Before the 25th of the month the previous month is used as the receipt period
    private fun checkPeriod() {
        if (registrationData.receiptPeriod == null) {
            val calendar = Calendar.getInstance()

            // For example, on the 24th of March the period moves to February, and on the 25th it
            // stays in March. Calendar clamps the day, so March 31 becomes the last day of
            // February.
            if (calendar[Calendar.DAY_OF_MONTH] < 25) {
                calendar.add(Calendar.MONTH, -1)
            }

            registrationData.receiptPeriod = calendar.time
        }
    }

    fun getRawSum(sum: String): String {
        // Swaps the comma for a dot and drops everything after the first space, so "12,50 ₽" gives
        // "12.50".
        return sum.replace(",", ".").substringBefore(" ")
    }

    // Sum in kopecks
    fun getSum(sum: String): Long {
        val rawSum = getRawSum(sum)
        var intSum: Long = 0

        // Empty or unparsable text leaves the result at 0.
        if (!TextUtils.isEmpty(rawSum)) {
            // Converts to kopecks by rounding: "12.5" gives 1250 and "12.349" gives 1235.
            rawSum.toDoubleOrNull()?.let { intSum = (it * 100).roundToLong() }
        }
        return intSum
    }

    fun setAccount(accountNumber: String) {
        registrationData.manualAccountNumber = accountNumber
    }

    fun setSum(sum: String) {
        // A sum that starts with '.' only raises wrongSum and leaves the stored sum unchanged.
        // Blank text is stored as 0.
        if (sum.isNotBlank() && sum[0] == '.') {
            wrongSum.postValue(true)
        } else {
            registrationData.sum = getSum(sum)
        }
    }

    /**
     * The checks run in this order, so an empty account hides any problem with the sum, and only
     * one flag is posted per call.
     */
    fun checkData(accountNumber: String?, sum: String?) {
        if (accountNumber.isNullOrBlank()) {
            emptyAccountNumber.postValue(true)
        } else if (sum.isNullOrBlank()) {
            emptySum.postValue(true)
        } else if (sum.isNotBlank() && sum[0] == '.') {
            wrongSum.postValue(true)
        } else {
            if (accountNumber.isNotBlank() && sum.isNotBlank()) {
                findAccount(sum)
            }
        }
    }

    /**
     * A null date is ignored, so the current period and its LiveData stay as they are.
     */
    fun setReceiptPeriod(date: Date?) {
        if (date != null) {
            registrationData.receiptPeriod = date
            receiptPeriod.postValue(registrationData)
        }
    }

    private fun findAccount(sum: String) {
        isLoading(true)

        // Text before "₽" is read as rubles (a comma as the decimal point) and rounded to kopecks,
        // so "123,45₽" becomes 12345; the absolute value is what gets sent.
        val strippedSum = ((getRawSum(sum.substringBefore("₽")).toDoubleOrNull() ?: 0.0) * 100).roundToLong()
        val realSum = abs(strippedSum)

        // If this is null, the found account keeps the date the server returned.
        val dateForRequestDetail: String? =
            DatesHelper.getDateForRequestDetail(registrationData.receiptPeriod)

        val accountData = AccountData(
            registrationData.manualAccountNumber,
            realSum,
            dateForRequestDetail
        )


        // The first lambda handles success and the second handles ModelError. A null account on
        // success only clears loading.
        loginModel.findAccount(
            accountData,
            { foundAccount: FoundAccount? ->
                if (foundAccount != null) {
                    if (foundAccount.isSumCorrect) {
                        foundAccount.sum = realSum
                        if (dateForRequestDetail != null) {
                            foundAccount.date = dateForRequestDetail
                        }
                        // Data brought from ESIA goes straight to the personal data; otherwise the
                        // found address is shown first.
                        if (registrationData.esiaId.isNullOrEmpty()) showAddress.postValue(foundAccount)
                        else showPersonalData.postValue(mapOf(registrationData to foundAccount))
                    } else {
                        registrationError.postValue(resource.getString(R.string.text_sum_not_match_the_billing_period))
                    }
                }
                isLoading(false)
            }
        ) { error: ModelError ->
            if (error.code == 400) {
                if (error.errors != null) {
                    parseFindAccountError(error)
                } else {
                    registrationError.postValue(error.errorMessage)
                }
            } else if (error.code == 404) {
                requestConnection.postValue(true)
            } else {
                responseError.postValue(error)
            }
            isLoading(false)
        }
    }

    private fun parseFindAccountError(error: ModelError) {
        // Each item posts its own value, so several codes can raise several flags. Because
        // postValue delivers only the last value set before the main thread runs, the last message
        // wins on registrationError. Unknown codes show the overall errorMessage.
        for (errorItem in error.errors) {
            when (errorItem.code) {
                "TRC470" -> registrationError.postValue(resource.getString(R.string.text_error_integration_blocked))
                "TRC475" -> emptyAccountNumber.postValue(true)
                "TRC484" -> wrongAccountNumber.postValue(true)
                "TRC486" -> wrongAccountNumber.postValue(true)
                "TRC493" -> emptySum.postValue(true)
                "TRC498" -> registrationError.postValue(resource.getString(R.string.text_error_data_not_recognized))
                else -> registrationError.postValue(error.errorMessage)
            }
        }
    }
}
