package ru.velrefen.domain.models.request

/**
 * Body of receive_by_mail: paper receipts by post when receiveByMail is true, otherwise receipts
 * by e-mail to email.
 */
data class SetReceiveTypeForReceiptsRequest(
    val receiveByMail: Boolean,
    val email: String?
)
