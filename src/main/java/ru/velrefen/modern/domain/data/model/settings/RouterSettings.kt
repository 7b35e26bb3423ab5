package ru.velrefen.modern.domain.data.model.settings

/**
 * Описание настраек конкретного роутера
 */
data class RouterSettings(val baseUrl: String, val apiKey: String)
