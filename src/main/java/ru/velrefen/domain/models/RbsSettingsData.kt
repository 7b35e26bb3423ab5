/*
 * Gson payload like the common one, but with a nullable configuration item id and no platform
 * field.
 */
package ru.velrefen.domain.models

import com.google.gson.annotations.SerializedName

data class RbsSettingsData(
    @SerializedName("configurationItemId") val id: Long?,
    @SerializedName("sumRublesDotKopeks") val sum: Float,
    @SerializedName("emailForReceipt") val emailForReceipt: String,
    @SerializedName("appVersion") val version: String
)
