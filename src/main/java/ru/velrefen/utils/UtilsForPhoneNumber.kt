/*
 * Formats and pre-fills phone number input using libphonenumber. The region for parsing is guessed
 * from the number's country code after forcing a leading plus, with "ru" as the fallback. Both
 * getInternationalPhone and setPhoneNumberTextWatched rely on that guess. Each call creates a
 * fresh PhoneNumberUtil instance.
 */
package ru.velrefen.utils

import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher
import android.widget.EditText

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import java.util.Locale

import kotlin.jvm.JvmStatic

import ru.velrefen.R

object UtilsForPhoneNumber {
    private fun validateNumber(number: String): String {
        var result = number
        // "12345" becomes "+12345", so parsing can work without a default region.
        if (!result.startsWith("+")) result = String.format("+%s", result)
        return result
    }

    private fun getCodeForRegion(number: String, context: Context): String {
        val `in` = validateNumber(number)
        val phoneUtil = PhoneNumberUtil.createInstance(context)
        var phone: Phonenumber.PhoneNumber? = null
        try {
            phone = phoneUtil.parse(`in`, null)
        } catch (e: NumberParseException) {
        }
        // Country code 7 maps to "RU" and so gives "ru"; a parse failure also gives "ru".
        val result = if (phone == null) "ru" else phoneUtil.getRegionCodeForCountryCode(phone.countryCode).lowercase(Locale.ROOT)
        return result
    }

    @JvmStatic
    fun getInternationalPhone(phone: String, context: Context): String {
        val regionCode = getCodeForRegion(phone, context)
        val phoneUtil = PhoneNumberUtil.createInstance(context)
        var result: String = phone
        // If parsing fails, the input is returned unchanged.
        try {
            val parsePhone = phoneUtil.parse(phone, regionCode.uppercase(Locale.getDefault()))
            result = phoneUtil.format(parsePhone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
        }
        return result
    }


    @JvmStatic
    fun checkPhoneNumber(phoneEdit: EditText) {
        // Skipped when the flavour string resource equals "CityBusiness". Otherwise an empty or
        // one-character field is replaced with the pref_7 text and the cursor is moved to the end.
        if (phoneEdit.context.getString(R.string.flavour_nevamanegement) != "CityBusiness") {
            if (phoneEdit.text.isEmpty() || phoneEdit.text.length == 1) {
                phoneEdit.setText(phoneEdit.context.getString(R.string.pref_7))
                phoneEdit.setSelection(phoneEdit.length())
            }
        }
    }

    @JvmStatic
    fun checkPhoneRequestNumber(phoneEdit: EditText) {
        if (phoneEdit.text.isEmpty()) {
            phoneEdit.setText(phoneEdit.context.getString(R.string.pref_plus))
            phoneEdit.setSelection(phoneEdit.length())
        }
    }


    @JvmStatic
    fun setPhoneNumberTextWatched(s: CharSequence, count: Int, phoneEdit: EditText, context: Context) {
        val phone = getPhoneNumber(s.toString())
        // Attaches a formatting watcher only when the text reaches five characters through a
        // single-character insertion.
        if (s.length == 5 && count == 1) {
            val countryCode = getCodeForRegion(phone, context).uppercase(Locale.getDefault())
            phoneEdit.addTextChangedListener(PhoneNumberFormattingTextWatcher(countryCode))
        }
    }

    @JvmStatic
    fun getPhoneNumber(phoneNumber: String): String {
        // Strips every non-digit, so "+7 (999)" becomes "7999".
        return phoneNumber.replace("\\D".toRegex(), "")
    }
}
