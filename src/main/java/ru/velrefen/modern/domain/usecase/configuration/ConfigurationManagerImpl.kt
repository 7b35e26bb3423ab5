/*
 * Delegates each ConfigurationManager member to a collaborator: registration settings to a
 * RegistrationSettingsUseCase and application settings to an AppSettingsManager. Both have default
 * implementations, so a no-argument instance works.
 */
package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings

class ConfigurationManagerImpl(
    private val regSettingsUseCase: RegistrationSettingsUseCase = RegistrationSettingsUseCaseImpl(),
    private val appSettingsManager: AppSettingsManager = AppSettingsManagerImpl
) : ConfigurationManager {

    override suspend fun getRegistrationSettings(): RegistrationSettings {
        return regSettingsUseCase.getRegistrationSettings()
    }

    /**
     * Read through the manager on every access; this class keeps no copy.
     */
    override val applicationSettings: ApplicationSettings
        get() = appSettingsManager.getAppSettings()
}
