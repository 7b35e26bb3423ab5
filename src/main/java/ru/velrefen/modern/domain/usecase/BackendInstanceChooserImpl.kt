/*
 * Declares a BackendInstanceChooser whose suspending chooseBackendInstance takes
 * BackendInstanceParams and returns a BackendInstanceChooseResult.
 */
package ru.velrefen.modern.domain.usecase

import ru.velrefen.app.screens.newregistration.start.BackendInstanceChooseResult
import ru.velrefen.app.screens.newregistration.start.BackendInstanceChooser
import ru.velrefen.app.screens.newregistration.start.BackendInstanceParams

class BackendInstanceChooserImpl : BackendInstanceChooser {

    override suspend fun chooseBackendInstance(params: BackendInstanceParams): BackendInstanceChooseResult {
        TODO()
    }
}
