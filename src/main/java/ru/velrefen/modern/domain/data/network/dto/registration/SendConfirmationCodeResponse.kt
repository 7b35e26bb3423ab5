/*
 * Holds the server's reply to a confirmation-code request, filled by Gson from JSON, where the key
 * routeToNextCode maps onto codeConfirmations. It is also Parcelable so it can pass between
 * Android components. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order: the token, a presence flag and the status name, the seconds value, then a presence
 * flag, a count, and a flag and name for each list item.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SendConfirmationCodeResponse(
    val token: String,
    val status: Status?,
    val secondsToNextCode: Int,
    @SerializedName("routeToNextCode") val codeConfirmations: List<CodeConfirmationType?>?
) : Parcelable {

    enum class Status {
        CODE_SENT,
        WAIT_BEFORE_NEXT_CODE
    }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else Status.valueOf(parcel.readString()!!) },
        parcel.readInt(),
        if (parcel.readInt() == 0) null else ArrayList<CodeConfirmationType?>().apply {
            // Example: a two-item list whose second item is null is written as 1, 2, 1, name, 0,
            // and it reads back as the same two items.
            repeat(parcel.readInt()) {
                add(if (parcel.readInt() == 0) null else CodeConfirmationType.valueOf(parcel.readString()!!))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        if (status == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
        parcel.writeInt(secondsToNextCode)
        // A null list writes only 0, while an empty list writes 1 and then 0, so null and empty
        // stay distinct.
        if (codeConfirmations == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(codeConfirmations.size)
            codeConfirmations.forEach {
                if (it == null) parcel.writeInt(0) else {
                    parcel.writeInt(1)
                    parcel.writeString(it.name)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SendConfirmationCodeResponse> =
            object : Parcelable.Creator<SendConfirmationCodeResponse> {
                override fun createFromParcel(parcel: Parcel): SendConfirmationCodeResponse {
                    return SendConfirmationCodeResponse(parcel)
                }

                override fun newArray(size: Int): Array<SendConfirmationCodeResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
