/*
 * Confirmation delivery methods, which Gson reads and writes as flashCall and sms.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import com.google.gson.annotations.SerializedName

enum class CodeConfirmationType {
    @SerializedName("flashCall")
    FLASH_CALL,

    @SerializedName("sms")
    SMS
}
