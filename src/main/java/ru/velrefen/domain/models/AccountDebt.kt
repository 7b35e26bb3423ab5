/*
 * Holds an account number and an optional debt amount, and copies them through an Android Parcel
 * in a fixed field order.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

open class AccountDebt(var number: String? = null, var debt: Double? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        // A leading 0 or 1 flag marks whether a double follows, so the Creator reads the flag
        // first and a null debt comes back as null.
        if (debt == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeDouble(debt!!)
        }
    }

    class Creator : Parcelable.Creator<AccountDebt> {
        override fun createFromParcel(parcel: Parcel) = AccountDebt(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
        )

        override fun newArray(size: Int): Array<AccountDebt?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountDebt> = AccountDebt.Creator()
    }
}
