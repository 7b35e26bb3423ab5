/*
 * Pairs a date with its list of TimeSlot entries and parcels the list inline, handing each element
 * to TimeSlot's own writeToParcel and CREATOR.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

data class DatesTimeSlot(
        val date: String?,
        val times: List<TimeSlot>?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)

        // After the date comes a 0 flag for a null list, or 1, then the size, then each slot. For
        // example, two slots write 1, 2, slot, slot. An empty list writes 1, 0 and reads back as
        // an empty list, not as null.
        if (times == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(times.size)
            for (i in times) {
                i.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DatesTimeSlot> {
        override fun createFromParcel(parcel: Parcel) = DatesTimeSlot(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<TimeSlot>(size).apply {
                        for (i in 0 until size) {
                            add(TimeSlot.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
        )

        override fun newArray(size: Int): Array<DatesTimeSlot?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DatesTimeSlot> = DatesTimeSlot.Creator()
    }
}
