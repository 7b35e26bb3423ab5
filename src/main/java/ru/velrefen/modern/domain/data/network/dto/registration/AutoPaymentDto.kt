/*
 * Parcelable auto-payment record whose optional Int id and four strings are flattened into a
 * Parcel and rebuilt by CREATOR in the same order.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class AutoPaymentDto(
    private var id: Int?,
    val nextPayDate: String?,
    val serviceType: String?,
    val status: String?,
    val email: String?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 1 or 0 flag marks whether an id follows, so null survives the round trip: id=7 writes
        // 1 then 7, and null writes just 0.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(nextPayDate)
        parcel.writeString(serviceType)
        parcel.writeString(status)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AutoPaymentDto> {
        override fun createFromParcel(parcel: Parcel): AutoPaymentDto {
            // The first readInt is the flag; the second, read only when the flag is nonzero, is
            // the id itself.
            return AutoPaymentDto(
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                nextPayDate = parcel.readString(),
                serviceType = parcel.readString(),
                status = parcel.readString(),
                email = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AutoPaymentDto?> {
            return arrayOfNulls(size)
        }
    }
}
