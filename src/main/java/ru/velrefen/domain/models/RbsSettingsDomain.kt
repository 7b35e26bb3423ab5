package ru.velrefen.domain.models

/**
 * The sum is in kopeks, since both mappers divide it by 100 to get rubles.
 */
data class RbsSettingsDomain(
    val id: Long?,
    val sum: Long,
    val version: String,
    val email: String,
    val type: TypePayment
)
