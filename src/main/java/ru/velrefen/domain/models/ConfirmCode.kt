/*
 * Holds a confirmation-code response (success flag, token, status and seconds until the next code)
 * and copies it through an Android Parcel in a fixed field order.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

open class ConfirmCode(
        val success: Boolean,
        val token: String,
        val status: String,
        val secondsToNextCode: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // success is encoded as 1 or 0, and the Creator reads any nonzero int back as true. token
        // and status are non-null, so the Creator asserts them with !!.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(token)
        parcel.writeString(status)
        parcel.writeInt(secondsToNextCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ConfirmCode> {
        override fun createFromParcel(parcel: Parcel) = ConfirmCode(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
        )

        override fun newArray(size: Int): Array<ConfirmCode?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmCode> = ConfirmCode.Creator()
    }
}
