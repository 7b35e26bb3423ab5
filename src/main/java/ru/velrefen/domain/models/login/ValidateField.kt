package ru.velrefen.domain.models.login

/**
 * Result of checking the sign-in form: which fields are empty and whether the login is well
 * formed.
 */
data class ValidateField(
    val isLoginEmpty: Boolean,
    val isPasswordEmpty: Boolean,
    val isLoginCorrect: Boolean
)
