/*
 * Holds a single date and a from/to range as nullable strings and parcels them.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

class DateRequest(val date: String?, val from: String?, val to: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The strings are written in date, from, to order, and createFromParcel reads them back by
     * position in that same order. writeString accepts null, so any field may be absent and comes
     * back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeString(from)
        dest.writeString(to)
    }

    class Creator : Parcelable.Creator<DateRequest> {
        override fun createFromParcel(parcel: Parcel): DateRequest {
            return DateRequest(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DateRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateRequest> = DateRequest.Creator()
    }
}
