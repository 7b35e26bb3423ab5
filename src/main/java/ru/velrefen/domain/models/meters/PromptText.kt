package ru.velrefen.domain.models.meters

/**
 * Hint under a reading field; error marks it as an error message.
 */
data class PromptText(
    val error: Boolean,
    val text: String
)
