/*
 * Carries a flag and a string through Android parcels: writeToParcel stores the flag as int 1 or 0
 * and then the string, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package ru.velrefen.repository.models.request

import android.os.Parcel
import android.os.Parcelable

data class BonusBeforePayInfo(
    val available: Boolean,
    val url: String
): Parcelable {
    /**
     * Throws a NullPointerException if the string slot in the parcel holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (available) 1 else 0)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BonusBeforePayInfo> {
        override fun createFromParcel(parcel: Parcel): BonusBeforePayInfo {
            return BonusBeforePayInfo(parcel)
        }

        override fun newArray(size: Int): Array<BonusBeforePayInfo?> {
            return arrayOfNulls(size)
        }
    }
}
