/*
 * Contract for choosing a backend instance; a null result is allowed.
 */
package ru.velrefen.app.screens.newregistration.start

interface BackendInstanceChooser {
    suspend fun chooseBackendInstance(params: BackendInstanceParams): BackendInstanceChooseResult?
}
