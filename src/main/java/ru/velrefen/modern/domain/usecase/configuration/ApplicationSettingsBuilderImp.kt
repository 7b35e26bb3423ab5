/*
 * Assembles ApplicationSettings from build-time and resource values: router endpoint and key,
 * brand name from the router context, and default registration settings. The default registration
 * settings map each user-action event type to a one-item list of code confirmation types read from
 * string resources. RegistrationSettingsUseCaseImpl falls back to these defaults when backend
 * settings are missing or incomplete.
 */
package ru.velrefen.modern.domain.usecase.configuration

import ru.velrefen.App
import ru.velrefen.BuildConfig
import ru.velrefen.R
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.model.RegistrationSettings.UAEventRoute
import ru.velrefen.modern.domain.data.model.settings.ApplicationSettings
import ru.velrefen.modern.domain.data.model.settings.BrandSettings
import ru.velrefen.modern.domain.data.model.settings.RouterSettings
import ru.velrefen.modern.domain.data.network.dto.UAEventType
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

import timber.log.Timber

class ApplicationSettingsBuilderImp : ApplicationSettingsBuilder {

    override fun buildApplicationSettings(): ApplicationSettings {
        // Only the first entry of BuildConfig.ROUTER_ENDPOINT is used, and an empty array throws
        // here.
        val routerEndpoint: String = BuildConfig.ROUTER_ENDPOINT[0]
        val apiKey: String = App.getContext()
            .getString(R.string.router_secret)

        val routerSettings = RouterSettings(
            baseUrl = routerEndpoint,
            apiKey = apiKey
        )

        // The brand name is the same router context string that identifies the app to the backend.
        val brandSettings = BrandSettings(
            brandName = App.getRouterContext()
        )

        // apply logs the built defaults and passes the same object on unchanged.
        val defRegSettings = buildDefaultRegSettings()
            .apply {
                Timber.d("Default $this")
            }

        return ApplicationSettings(
            routerSettings = routerSettings,
            brandSettings = brandSettings,
            defRegistrationSettings = defRegSettings
        )
    }

    /**
     * Builds one route per event type, including the UNKNOWN event. Each route holds exactly one
     * confirmation type taken from its own string resource.
     */
    private fun buildDefaultRegSettings(): RegistrationSettings {
        val authorizationRoute: List<CodeConfirmationType> = getDefRoute(R.string.prop_authorization_code_confirmation_type)
        val regRoute: List<CodeConfirmationType> = getDefRoute(R.string.prop_registration_code_confirmation_type)
        val resetPhoneRoute: List<CodeConfirmationType> = getDefRoute(R.string.prop_reset_phone_code_confirmation_type)
        val resetPasswordRoute: List<CodeConfirmationType> = getDefRoute(R.string.prop_reset_password_code_confirmation_type)
        val unknownRoute: List<CodeConfirmationType> = getDefRoute(R.string.prop_unknown_code_confirmation_type)

        // Every event type appears here, so the fallback lookup by event type in
        // RegistrationSettingsUseCaseImpl.buildConfirmType can find a matching route.
        val codeRoutes = setOf(
                UAEventRoute(
                        uaEvent = UserActionEvent(UAEventType.AUTHORIZATION),
                        codeConfirmations = authorizationRoute
                ),
                UAEventRoute(
                        uaEvent = UserActionEvent(UAEventType.REGISTRATION),
                        codeConfirmations = regRoute
                ),
                UAEventRoute(
                        uaEvent = UserActionEvent(UAEventType.RESET_PHONE),
                        codeConfirmations = resetPhoneRoute
                ),
                UAEventRoute(
                        uaEvent = UserActionEvent(UAEventType.RESET_PASSWORD),
                        codeConfirmations = resetPasswordRoute
                ),
                UAEventRoute(
                        uaEvent = UserActionEvent.UNKNOWN,
                        codeConfirmations = unknownRoute
                )
        )

        // Both flags default to false, so the backend must send true to turn them on.
        return RegistrationSettings(
            isRegistrationRestrictedByAddresses = false,
            isRequestFlatNumberEnable = false,
            codeConfirmations = codeRoutes
        )
    }

    /**
     * The resource text must match a CodeConfirmationType constant name exactly, including case,
     * or valueOf throws IllegalArgumentException.
     */
    private fun getDefRoute(rId: Int) : List<CodeConfirmationType> {
        return App.getContext().getString(rId)
                .let { property ->
                    CodeConfirmationType.valueOf(property)
                }
                .let { codeType ->
                    val list = listOf(codeType)
                    list
                }
    }
}
