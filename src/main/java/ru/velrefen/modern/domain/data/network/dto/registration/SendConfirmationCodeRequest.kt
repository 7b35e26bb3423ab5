/*
 * Holds a phone number plus two values that Gson writes under the JSON keys route and eventType
 * instead of their property names.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import com.google.gson.annotations.SerializedName

import ru.velrefen.modern.domain.data.network.dto.UserActionEvent

class SendConfirmationCodeRequest(
    val phone: String,
    @SerializedName("route")
    val codeConfirmationType: CodeConfirmationType,
    @SerializedName("eventType")
    val uaEvent: UserActionEvent
)
