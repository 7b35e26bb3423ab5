package ru.velrefen.domain.models.request

/**
 * Body of the v2 sign-in. The user is named by phone or by email; the unused one stays null.
 */
data class LoginRequest(
    val phone: String?,
    val email: String?,
    val password: String?,
    val code: String?
)
