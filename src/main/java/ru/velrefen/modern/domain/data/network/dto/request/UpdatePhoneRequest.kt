/*
 * Request body holding a new phone number and a confirmation type, which Gson sends under the JSON
 * key route.
 */
package ru.velrefen.modern.domain.data.network.dto.request

import com.google.gson.annotations.SerializedName

import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

data class UpdatePhoneRequest(
    val phone: String,
    @SerializedName("route") val confirmType: CodeConfirmationType
)
