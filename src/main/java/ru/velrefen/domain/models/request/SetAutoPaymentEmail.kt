package ru.velrefen.domain.models.request

/**
 * Body of change-email for an auto-payment: the e-mail its receipts go to.
 */
data class SetAutoPaymentEmail(
    val autoPaymentId: Int?,
    val email: String?
)
