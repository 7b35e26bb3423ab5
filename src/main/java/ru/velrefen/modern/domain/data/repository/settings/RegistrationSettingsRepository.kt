/*
 * Contract for loading registration settings asynchronously. Results arrive through the listener's
 * success or error callback, not as a return value.
 */
package ru.velrefen.modern.domain.data.repository.settings

import ru.velrefen.data.ModelError
import ru.velrefen.modern.domain.data.common.OperationListener
import ru.velrefen.modern.domain.data.network.dto.registration.RegistrationSettingsDto

interface RegistrationSettingsRepository {

    fun loadRegistrationSettings(operationListener: OperationListener<RegistrationSettingsDto, ModelError>)
}
