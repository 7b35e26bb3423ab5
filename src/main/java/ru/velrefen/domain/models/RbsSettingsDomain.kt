/*
 * Domain model that keeps the sum as an integer count of kopeks. Both mappers divide by 100, so
 * 12345 becomes 123.45f, and neither carries type over.
 */
package ru.velrefen.domain.models

data class RbsSettingsDomain(
    val id: Long?,
    val sum: Long,
    val version: String,
    val email: String,
    val type: TypePayment
)

fun RbsSettingsDomain.toData(): RbsSettingsData =
    RbsSettingsData(
        id = id,
        sum = sum / 100f,
        version = version,
        emailForReceipt = email
    )

fun RbsSettingsDomain.toCommonData(): RbsCommonSettingsData =
    RbsCommonSettingsData(
        sum = sum / 100f,
        version = version,
        emailForReceipt = email
    )
