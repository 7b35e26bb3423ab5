/*
 * Immutable version-check result with minimum and available versions, a store link and an update
 * flag.
 */
package ru.velrefen.domain.models

data class CheckVersionResultNew(
        val minVersion: String,
        val availableVersion: String,
        val linkToStore: String,
        val updateRequired: Boolean
)
