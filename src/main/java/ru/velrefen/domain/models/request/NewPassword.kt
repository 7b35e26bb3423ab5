/*
 * Wraps one non-null password string; equality compares only that string.
 */
package ru.velrefen.domain.models.request

data class NewPassword(
    val password: String
)
