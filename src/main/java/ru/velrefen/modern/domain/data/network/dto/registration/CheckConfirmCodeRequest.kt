/*
 * Request body pairing a confirmation code with its user action event; Gson names the event field
 * eventType.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import com.google.gson.annotations.SerializedName

import ru.velrefen.modern.domain.data.network.dto.UserActionEvent

class CheckConfirmCodeRequest(
    val code: String,
    @SerializedName("eventType")
    val uaEvent: UserActionEvent,
)
