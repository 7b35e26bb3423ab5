@file:JvmName("RbsSettingsDomainKt")

package ru.velrefen.domain.models

/**
 * Kopeks become rubles, so a sum of 12345 becomes about 123.45f. The type is not carried over.
 */
fun RbsSettingsDomain.toData(): RbsSettingsData =
    RbsSettingsData(
        id = id,
        sum = sum / 100f,
        version = version,
        emailForReceipt = email
    )

/**
 * This is the same conversion, without id or type.
 */
fun RbsSettingsDomain.toCommonData(): RbsCommonSettingsData =
    RbsCommonSettingsData(
        sum = sum / 100f,
        version = version,
        emailForReceipt = email
    )
