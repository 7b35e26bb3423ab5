package ru.velrefen.domain.models.meters

/**
 * A new reading to send, one value per tariff, e.g. "1234.5"; unused tariffs stay null.
 */
data class MeterNewValue(
    var value1: String? = null,
    var value2: String? = null,
    var value3: String? = null
)
