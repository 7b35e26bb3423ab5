/*
 * Loads registration settings from a callback-based repository inside a coroutine, then merges
 * them with the defaults from the application settings. A load error resumes with null, and every
 * missing field then falls back to its default value. Confirmation routes are merged entry by
 * entry: unusable entries are dropped, empty ones borrow the default route for their event type,
 * and dropped entries trigger a top-up from the defaults.
 */
package ru.velrefen.modern.domain.usecase.configuration

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import ru.velrefen.data.ModelError
import ru.velrefen.modern.domain.data.common.OperationListener
import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.model.RegistrationSettings.UAEventRoute
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.modern.domain.data.network.dto.registration.RegistrationSettingsDto
import ru.velrefen.modern.domain.data.network.dto.registration.UAEventRouteDto
import ru.velrefen.modern.domain.data.repository.settings.RegistrationSettingsRepository
import ru.velrefen.modern.domain.data.repository.settings.RegistrationSettingsRepositoryImpl

import timber.log.Timber

class RegistrationSettingsUseCaseImpl(
        private val regSettingsRep: RegistrationSettingsRepository = RegistrationSettingsRepositoryImpl,
        private val appSettingsManager: AppSettingsManager = AppSettingsManagerImpl
) : RegistrationSettingsUseCase {

    override suspend fun getRegistrationSettings(): RegistrationSettings {
        // Suspends until the repository calls the wrapper, which resumes with the DTO or with null
        // on error.
        val rawRegSettings = suspendCoroutine<RegistrationSettingsDto?> { continuation ->
            val wrapper = ContinuationWrapper(continuation)
            regSettingsRep.loadRegistrationSettings(wrapper)
        }

        return appSettingsManager.getAppSettings().defRegistrationSettings
                        .let { defRegSettings ->
                            fix(
                                    rawRegSettings = rawRegSettings,
                                    defRegSettings = defRegSettings
                            )
                        }
                        .apply {
                            Timber.d("UaEvents = ${codeConfirmations.joinToString()}")
                        }
    }

    /**
     * Each field falls back on its own. For example, a DTO with isRequestFlatNumberEnable = null
     * but isRegistrationRestrictedByAddresses = true keeps true for the first and takes the
     * default for the second.
     */
    private fun fix(rawRegSettings: RegistrationSettingsDto?, defRegSettings: RegistrationSettings): RegistrationSettings {
        val codeConfirmationRoutes:Set<UAEventRoute> = buildConfirmType(rawRegSettings?.codeConfirmations, defRegSettings)
        val isRestrictedByAddresses: Boolean = rawRegSettings?.isRegistrationRestrictedByAddresses ?: defRegSettings.isRegistrationRestrictedByAddresses
        val isRequestFlatNumberEnable: Boolean = rawRegSettings?.isRequestFlatNumberEnable ?: defRegSettings.isRequestFlatNumberEnable

        return RegistrationSettings(codeConfirmations = codeConfirmationRoutes, isRegistrationRestrictedByAddresses = isRestrictedByAddresses, isRequestFlatNumberEnable = isRequestFlatNumberEnable)
    }

    /**
     * A null or empty backend list returns the default routes unchanged.
     */
    private fun buildConfirmType(rawConfirmTypes: List<UAEventRouteDto?>?, defRegSettings: RegistrationSettings): Set<UAEventRoute> {
        if (rawConfirmTypes.isNullOrEmpty()) {
            Timber.w("Routes of code confirmation hasn't been loaded from backend. Default settings will be used")
            return defRegSettings.codeConfirmations
        }

        val routes: MutableSet<UAEventRoute> = mutableSetOf()
        rawConfirmTypes.forEach { rawRoute ->
            if (rawRoute?.uaEvent == null || rawRoute.codeConfirmations == null) {
                Timber.w("Routes of code confirmation hasn't been parsed from backend. Default settings will be used")
                return@forEach
            }

            val confirmTypes = mutableListOf<CodeConfirmationType>()
            // Null types inside a list are dropped, so a list of only nulls ends up empty.
            rawRoute.codeConfirmations.forEach { type ->
                if (type != null) confirmTypes.add(type)
            }

            if (confirmTypes.isEmpty()) {
                Timber.w("Routes of code confirmation hasn't been parsed for $rawRoute from backend. Default settings will be used")
                // first throws NoSuchElementException if no default route has this event type.
                defRegSettings.codeConfirmations.first { it.uaEvent.eventType == rawRoute.uaEvent.eventType }
                            .let { route -> confirmTypes.addAll(route.codeConfirmations) }
            }

            routes.add(UAEventRoute(uaEvent = rawRoute.uaEvent, codeConfirmations = confirmTypes))
        }

        // Fires when entries were skipped, or when equal routes collapsed in the set. For example,
        // three raw entries with one skipped give two routes, so every default route not already
        // contained is added.
        if (routes.size < rawConfirmTypes.size) {
            defRegSettings.codeConfirmations.forEach { route ->
                if (!routes.contains(route)) routes.add(route)
            }
        }
        return routes
    }

    // Resumes with null on a load error so that the default settings are used
    private class ContinuationWrapper(private val continuation: Continuation<RegistrationSettingsDto?>) : OperationListener<RegistrationSettingsDto, ModelError> {

        /**
         * Hands the loaded DTO to the suspended getRegistrationSettings call.
         */
        override fun onSuccessOperation(result: RegistrationSettingsDto) {
            continuation.resume(result)
        }

        override fun onErrorOperation(error: ModelError) {
            Timber.w("Cannot load registration settings. Error = $error")
            continuation.resume(null)
        }
    }
}
