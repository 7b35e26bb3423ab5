/*
 * Puts input masks on text fields and normalises phone strings. Masking attaches a listener that
 * formats text as it is typed. The string functions either keep only ASCII digits or insert the
 * display separators, and none checks length.
 */
package ru.velrefen.utils

import com.google.android.material.textfield.TextInputEditText
import com.redmadrobot.inputmask.MaskedTextChangedListener

fun TextInputEditText.setMask(mask: Mask) {
    when (mask) {
        Mask.PHONE -> setPhoneMask(this)
    }
}

fun setPhoneMask(editText: TextInputEditText) {
    // Fixed +7 prefix, then ten digits grouped 3-3-2-2.
    val listener = MaskedTextChangedListener("+7 [000] [000]-[00]-[00]", true, editText, null, null)

    // Each call adds a new listener and does not remove earlier ones.
    editText.addTextChangedListener(listener)
}
/**
 * Keeps only ASCII digits and prefixes "+", e.g. "8 (912) 345" becomes "+8912345".
 */
fun correctPhoneWithPlus(phone: String): String {
    var formattedPhone = StringBuilder("+")
    for (index in phone.indices) {
        val char = phone[index]
        if (char in '0'..'9'){
            formattedPhone.append(char)
        }
    }
    return formattedPhone.toString()
}
/**
 * Uses the same digit filter without the prefix, so "+7 (912)" gives "7912", and text without
 * digits gives "".
 */
fun correctPhoneWithoutPlus(phone: String): String {
    var formattedPhone = StringBuilder("")
    for (index in phone.indices) {
        val char = phone[index]
        if (char in '0'..'9'){
            formattedPhone.append(char)
        }
    }
    return formattedPhone.toString()
}
/**
 * Strings already containing '+' or '-' are returned unchanged. Otherwise, separators go before
 * characters 1, 4, 7 and 9, so "79123456789" becomes "+7 912 345-67-89".
 */
fun String.correctPhoneWithSeparates(phone: String = this):String{
    var result :String = phone
    // Characters are not checked for being digits, so spaces and brackets also take up positions.
    if (!phone.contains('+') && !phone.contains('-')){
        var formattedNumber = StringBuilder("+")
        var iterator = 0 // позиция текущей цифры в номере
        for (char in phone){
            // Positions after 9 get no separator, and shorter strings stop early: "7912" gives "+7
            // 912", and "" gives "+".
            when(iterator){ //расстановка черточек и пробелов
                1 ->{
                    formattedNumber.append(" ")
                }
                4 ->{
                    formattedNumber.append(" ")
                }
                7 ->{
                    formattedNumber.append("-")
                }
                9->{
                    formattedNumber.append("-")
                }
            }
            formattedNumber.append(char)
            iterator++
        }
        result = formattedNumber.toString()
    }
    return result
}
