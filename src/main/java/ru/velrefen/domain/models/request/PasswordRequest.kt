/*
 * One non-null password string, compared by value like any data class.
 */
package ru.velrefen.domain.models.request

data class PasswordRequest(
    val password: String
)
