/*
 * Holds one process-wide ConfigurationManagerImpl with default collaborators and forwards both
 * members to it, so every caller shares the same instance.
 */
package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings

object SingleConfigurationManager : ConfigurationManager {

    private val configManager: ConfigurationManager = ConfigurationManagerImpl()

    override suspend fun getRegistrationSettings(): RegistrationSettings {
        return configManager.getRegistrationSettings()
    }

    override val applicationSettings: ApplicationSettings
        get() = configManager.applicationSettings
}
