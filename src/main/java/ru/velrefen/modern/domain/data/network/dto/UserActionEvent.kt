/*
 * Parcelable wrapper around one UAEventType, written to a Parcel as the constant's name and
 * rebuilt through CREATOR with valueOf; UNKNOWN is a shared ready-made instance.
 */
package ru.velrefen.modern.domain.data.network.dto

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class UserActionEvent(val eventType: UAEventType) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserActionEvent> = Creator()

        val UNKNOWN = UserActionEvent(UAEventType.UNKNOWN)
    }

    class Creator : Parcelable.Creator<UserActionEvent> {
        override fun createFromParcel(parcel: Parcel): UserActionEvent {
            // Throws if the parcel holds null, or a name that matches no UAEventType constant,
            // because valueOf accepts only exact constant names.
            return UserActionEvent(UAEventType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<UserActionEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "UserActionEvent(eventType=$eventType)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventType.name)
    }
    override fun describeContents(): Int {
        return 0
    }
}
