package ru.velrefen.domain.models.request

/**
 * Body of confirm-phone: the code sent to the new phone.
 */
data class ConfirmPhoneRequest(
    val code: String
)
