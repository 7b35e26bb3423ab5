/*
 * Wraps one non-null e-mail string; equality compares only that string.
 */
package ru.velrefen.domain.models.request

data class EmailRequest(
    val email: String
)
