/*
 * Holds three nullable name parts; the constructor accepts null for each.
 */
package ru.velrefen.domain.models.request

data class UpdateUserNameRequest(
    val firstName: String?,
    val middleName: String?,
    val lastName: String?
)
