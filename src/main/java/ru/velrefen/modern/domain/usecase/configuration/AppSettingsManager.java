package ru.velrefen.modern.domain.usecase.configuration;

import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings;

/**
 * Gives the application's settings: router, brand and default registration settings.
 */
public interface AppSettingsManager {

    ApplicationSettings getAppSettings();
}
