package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings

/**
 * Process-wide settings, built once from BuildConfig and resources on first use.
 */
object AppSettingsManagerImpl : AppSettingsManager {

    private val settings: ApplicationSettings by lazy {
        ApplicationSettingsBuilderImp().buildApplicationSettings()
    }

    override fun getAppSettings(): ApplicationSettings = settings
}
