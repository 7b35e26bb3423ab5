/*
 * Maps a string to the PaymentInfo.Type constant with exactly that name, case-sensitive, or
 * returns null.
 */
package ru.velrefen.utils

import ru.velrefen.domain.models.PaymentInfo

object PaymentTypeHelper {

    fun defineType(value: String): PaymentInfo.Type? {
        for (name in PaymentInfo.Type.values()) {
            if (name.name == value) return name
        }
        return null
    }


}
