/*
 * Summarises a debtor as an optional overall debt, a debtor flag and per-account AccountDebt
 * entries, all copied through a Parcel in one fixed order.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

open class DebtorInfo(
    var serviceOverallDebt: Double? = null,
    var isDebtor: Boolean = false,
    var personalAccountDebts: ArrayList<AccountDebt> = arrayListOf()) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This uses the same presence flag as AccountDebt: 0 for a null total, or 1 followed by
        // the double.
        if (serviceOverallDebt == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeDouble(serviceOverallDebt!!)
        }

        parcel.writeInt(if (isDebtor) 1 else 0)

        // The count comes before the entries so the Creator knows how many readParcelable calls to
        // make. writeParcelable also records each entry's class name.
        parcel.writeInt(personalAccountDebts.size)
        for (pat in personalAccountDebts) {
            parcel.writeParcelable(pat, flags)
        }

    }

    class Creator : Parcelable.Creator<DebtorInfo> {
        override fun createFromParcel(parcel: Parcel) =
            DebtorInfo(
                serviceOverallDebt = if (parcel.readInt() == 0) null else parcel.readDouble(),
                isDebtor = parcel.readInt() != 0,
                personalAccountDebts = arrayListOf<AccountDebt>().apply {
                    repeat(parcel.readInt()) {
                        // The DebtorInfo class loader is used to resolve AccountDebt, which is in
                        // the same package.
                        add(parcel.readParcelable(DebtorInfo::class.java.classLoader))
                    }
                }
            )

        override fun newArray(size: Int): Array<DebtorInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DebtorInfo> = DebtorInfo.Creator()
    }
}
