/*
 * Produces an ApplicationSettings value through one build method.
 */
package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings

interface ApplicationSettingsBuilder {

    fun buildApplicationSettings(): ApplicationSettings
}
