/*
 * Groups router, brand and default registration settings into one immutable application
 * configuration value.
 */
package ru.velrefen.modern.domain.data.model.settings

import ru.velrefen.modern.domain.data.model.RegistrationSettings

data class ApplicationSettings(
    val routerSettings: RouterSettings,
    val brandSettings: BrandSettings,
    val defRegistrationSettings: RegistrationSettings,
)
