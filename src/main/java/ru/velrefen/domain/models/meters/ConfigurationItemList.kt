package ru.velrefen.domain.models.meters

import ru.velrefen.domain.models.ConfigurationItem

/**
 * The addresses of the user that have meters.
 */
data class ConfigurationItemList(
    val items: List<ConfigurationItem> = listOf()
)
