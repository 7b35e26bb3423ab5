/*
 * Brand and phone number given when choosing a backend instance.
 */
package ru.velrefen.app.screens.newregistration.start

data class BackendInstanceParams (
    val brandName: String?,
    val phoneNumber: String?
)
