/*
 * Parcelable address record with all-nullable fields; writeToParcel and CREATOR must handle them
 * in one fixed order, one field after another.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class AddressDto(
    val id: Long?,
    val city: String?,
    val street: String?,
    val housing: String?,
    val house: String?,
    val number: String?,
    val location: String?,
    val shortLocation: String?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Long needs a presence flag: id=42 writes 1 then 42, while a null id writes
        // only 0 and no Long.
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } ?: parcel.writeInt(0)

        parcel.writeString(city)
        parcel.writeString(street)
        parcel.writeString(housing)
        parcel.writeString(house)
        parcel.writeString(number)
        parcel.writeString(location)
        parcel.writeString(shortLocation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressDto> {
        override fun createFromParcel(parcel: Parcel): AddressDto {
            // The flag is read first and a Long is read only when it is nonzero, then the strings
            // follow in write order; changing the order on either side shifts every later field.
            return AddressDto(
                id = if (parcel.readInt() == 0) null else parcel.readLong(),
                city = parcel.readString(),
                street = parcel.readString(),
                housing = parcel.readString(),
                house = parcel.readString(),
                number = parcel.readString(),
                location = parcel.readString(),
                shortLocation = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AddressDto?> {
            return arrayOfNulls(size)
        }
    }
}
