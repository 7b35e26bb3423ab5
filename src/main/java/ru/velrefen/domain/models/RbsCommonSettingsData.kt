/*
 * Gson payload with a sum in rubles-dot-kopeks, a receipt email, the app version and a platform
 * field defaulting to Android.
 */
package ru.velrefen.domain.models

import com.google.gson.annotations.SerializedName

data class RbsCommonSettingsData(
    @SerializedName("sumRublesDotKopeks") val sum: Float,
    @SerializedName("platform") val platform: String = "Android",
    @SerializedName("emailForReceipt") val emailForReceipt: String,
    @SerializedName("appVersion") val version: String
)
