/*
 * Pairs an optional user-action event with an optional list of confirmation types, which Gson
 * reads from the JSON key codeRoute. It can be passed between components as a Parcelable. The
 * write order is: a presence flag and the event's own parcel data, then a presence flag, a count,
 * and a flag and name for each item. The constructor must read the fields back in exactly that
 * order.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ru.velrefen.modern.domain.data.network.dto.UserActionEvent

class UAEventRouteDto(
    val uaEvent: UserActionEvent?,
    @SerializedName("codeRoute") val codeConfirmations: List<CodeConfirmationType?>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else UserActionEvent.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else ArrayList<CodeConfirmationType?>().apply {
            repeat(parcel.readInt()) {
                add(if (parcel.readInt() == 0) null else CodeConfirmationType.valueOf(parcel.readString()!!))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (uaEvent == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            uaEvent.writeToParcel(parcel, flags)
        }
        // As with the event, a 0 alone marks a null list, and an empty list is written as 1 and
        // then 0.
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
        val CREATOR: Parcelable.Creator<UAEventRouteDto> = object : Parcelable.Creator<UAEventRouteDto> {
            override fun createFromParcel(parcel: Parcel): UAEventRouteDto {
                return UAEventRouteDto(parcel)
            }

            override fun newArray(size: Int): Array<UAEventRouteDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
