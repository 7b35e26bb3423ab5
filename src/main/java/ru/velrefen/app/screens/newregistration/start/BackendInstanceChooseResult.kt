/*
 * Holds the outcome of choosing a backend instance, including error details.
 */
package ru.velrefen.app.screens.newregistration.start

data class BackendInstanceChooseResult (
    val URL: String,
    val isSuccess: Boolean,
    val errorCode: String?,
    val errorMessage: String?
)
