/*
 * Wraps a device address string and a device type string so they can cross Android Parcel
 * boundaries, written and read as two strings in one fixed order.
 */
package ru.velrefen.domain.models.user

import android.os.Parcel
import android.os.Parcelable

data class DeviceAddress(var deviceAddress: String, var typeDevice: String) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them, and a null string in the parcel
     * throws at the assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceAddress)
        parcel.writeString(typeDevice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceAddress> {
        override fun createFromParcel(parcel: Parcel): DeviceAddress {
            return DeviceAddress(parcel)
        }

        override fun newArray(size: Int): Array<DeviceAddress?> {
            return arrayOfNulls(size)
        }
    }
}
