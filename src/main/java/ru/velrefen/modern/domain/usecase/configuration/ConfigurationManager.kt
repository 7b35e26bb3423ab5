package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings

/**
 * Gives one entry point for loading registration settings and reading the current application
 * settings.
 */
interface ConfigurationManager {
    suspend fun getRegistrationSettings(): RegistrationSettings
    val applicationSettings: ApplicationSettings
}
