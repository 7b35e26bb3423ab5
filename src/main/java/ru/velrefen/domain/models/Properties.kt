/*
 * Holds feature flags and two service URLs, and flattens them into an Android Parcel so the object
 * can pass between components. writeToParcel writes each boolean as an int, 1 or 0, and the
 * strings as parcel strings, in constructor order. Creator reads them back in exactly that order,
 * so adding, removing or reordering a field means changing both methods together.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

/**
 * mobilePayments has no default, so every construction must pass it; the other fields fall back to
 * the values shown.
 */
open class Properties(
    var autoUtilitiesCheck: Boolean = false,
    var isContactPersonActive: Boolean = false,
    var velrefenHomeless: Boolean = false,
    var isAddressesActive: Boolean = true,
    var isRepairActive: Boolean = true,
    var isOpenRequisiteActive: Boolean = true,
    var isMetersActive: Boolean = true,
    var isOpenRequisiteTerminalCorrect: Boolean = true,
    var isFastTicketCreationUIEnable: Boolean = false,
    var isMobileItemInfoUIenable: Boolean = false,
    var isMeterValueTransferActive: Boolean = false,
    var isAccountSystemIntegrationEnable: Boolean? = false,
    var isAccountReceiptExternalEnable: Boolean = false,
    var isNewsCommentNotificationClientEnable: Boolean = false,
    var isTariffsEnabled: Boolean = false,
    var mirCashbackUrl: String = "",
    var bonusBeforePayServiceUrl: String? = null,
    val mobilePayments: Boolean,
) : Parcelable {

    /**
     * Returns 0 because only ints and strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (autoUtilitiesCheck) 1 else 0)
        parcel.writeInt(if (isContactPersonActive) 1 else 0)
        parcel.writeInt(if (velrefenHomeless) 1 else 0)
        parcel.writeInt(if (isAddressesActive) 1 else 0)
        parcel.writeInt(if (isRepairActive) 1 else 0)
        parcel.writeInt(if (isOpenRequisiteActive) 1 else 0)
        parcel.writeInt(if (isMetersActive) 1 else 0)
        parcel.writeInt(if (isOpenRequisiteTerminalCorrect) 1 else 0)
        parcel.writeInt(if (isFastTicketCreationUIEnable) 1 else 0)
        parcel.writeInt(if (isMobileItemInfoUIenable) 1 else 0)
        parcel.writeInt(if (isMeterValueTransferActive) 1 else 0)
        // A presence marker comes first, 1 when non-null and 0 when null, and the value follows
        // only when present; a null takes one int and a set flag takes two.
        parcel.writeInt(isAccountSystemIntegrationEnable?.let { 1 } ?: 0)
        isAccountSystemIntegrationEnable?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeInt(if (isAccountReceiptExternalEnable) 1 else 0)
        parcel.writeInt(if (isNewsCommentNotificationClientEnable) 1 else 0)
        parcel.writeInt(if (isTariffsEnabled) 1 else 0)
        // mirCashbackUrl is non-null, which lets the reader assert the read string with !!.
        parcel.writeString(mirCashbackUrl)
        parcel.writeString(bonusBeforePayServiceUrl)
        parcel.writeInt(if (mobilePayments) 1 else 0)
    }

    class Creator : Parcelable.Creator<Properties> {
        /**
         * Reads positionally: each read fills the constructor parameter in the same slot, so any
         * mismatch with writeToParcel shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): Properties {
            return Properties(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        /**
         * Slots start as null until the caller fills them.
         */
        override fun newArray(size: Int): Array<Properties?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Properties> = Creator()
    }
}
