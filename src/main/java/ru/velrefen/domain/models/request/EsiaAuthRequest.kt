package ru.velrefen.domain.models.request

/**
 * Body of the ESIA sign-in and bind calls: the code ESIA returned and the redirect URL it was
 * returned to.
 */
data class EsiaAuthRequest(
    val code: String,
    val redirectUrl: String
)
