/*
 * Loads the registration settings in a suspending call.
 */
package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.RegistrationSettings

interface RegistrationSettingsUseCase {

    suspend fun getRegistrationSettings(): RegistrationSettings
}
