package ru.velrefen.modern.domain.data.model.settings

/**
 * Описание настраек конкретного бренда.
 */
data class BrandSettings (
    val brandName: String
)
