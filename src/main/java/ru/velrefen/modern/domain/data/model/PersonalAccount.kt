/*
 * PersonalAccount holds one account's balances, receipt settings and two optional AutoPayment
 * records, and implements Parcelable by hand. writeToParcel emits every field in declaration
 * order, and Creator.createFromParcel reads them back positionally in that same order, so adding,
 * removing or reordering a field means editing both together. The CREATOR field hands Creator to
 * Android's Parcel machinery.
 */
package ru.velrefen.modern.domain.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class PersonalAccount(
    val id: Long?,
    val systemId: String?,
    val number: String?,
    val utilitiesBalance: Double?,
    val repairsBalance: Double?,
    val paymentInsurance: String?,
    val hasUtilitiesReceipts: Boolean?,
    val hasRepairsReceipts: Boolean?,
    val autoPaymentUtilities: AutoPayment?,
    val autoPaymentRepair: AutoPayment?,
    val offerAutoPayUrl: String?,
    val receiptsEmail: String?,
    val receiveReceiptByMail: Boolean?,
    val newNotConfirmedReceiptsEmail: String?,
    val isReceiveReceiptByMail: Boolean?,
) : Parcelable {
    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents() = 0

    // Nullable non-string values are written behind a presence flag (0 = null, 1 = value follows).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Strings skip the flag because Parcel.writeString and readString carry null
            // themselves.
            if (id == null) { writeInt(0) } else { writeInt(1); writeLong(id) }
            writeString(systemId)
            writeString(number)
            if (utilitiesBalance == null) { writeInt(0) } else { writeInt(1); writeDouble(utilitiesBalance) }
            if (repairsBalance == null) { writeInt(0) } else { writeInt(1); writeDouble(repairsBalance) }
            writeString(paymentInsurance)
            // Booleans become ints after the flag, so true is written as 1,1, false as 1,0 and
            // null as a single 0.
            if (hasUtilitiesReceipts == null) { writeInt(0) } else { writeInt(1); writeInt(if (hasUtilitiesReceipts) 1 else 0) }
            if (hasRepairsReceipts == null) { writeInt(0) } else { writeInt(1); writeInt(if (hasRepairsReceipts) 1 else 0) }
            // The nested AutoPayment writes its own fields inline here, so reading succeeds only
            // if AutoPayment's creator consumes exactly what its writeToParcel wrote.
            if (autoPaymentUtilities == null) { writeInt(0) } else { writeInt(1); autoPaymentUtilities.writeToParcel(parcel, flags) }
            if (autoPaymentRepair == null) { writeInt(0) } else { writeInt(1); autoPaymentRepair.writeToParcel(parcel, flags) }
            writeString(offerAutoPayUrl)
            writeString(receiptsEmail)
            if (receiveReceiptByMail == null) { writeInt(0) } else { writeInt(1); writeInt(if (receiveReceiptByMail) 1 else 0) }
            writeString(newNotConfirmedReceiptsEmail)
            if (isReceiveReceiptByMail == null) { writeInt(0) } else { writeInt(1); writeInt(if (isReceiveReceiptByMail) 1 else 0) }
        }
    }

    class Creator : Parcelable.Creator<PersonalAccount> {
        override fun createFromParcel(parcel: Parcel): PersonalAccount {
            return parcel.run {
                // Arguments are positional and mirror the write order; any nonzero boolean int
                // reads back as true.
                PersonalAccount(
                    if (readInt() == 0) null else readLong(),
                    readString(),
                    readString(),
                    if (readInt() == 0) null else readDouble(),
                    if (readInt() == 0) null else readDouble(),
                    readString(),
                    if (readInt() == 0) null else readInt() != 0,
                    if (readInt() == 0) null else readInt() != 0,
                    if (readInt() == 0) null else parcelableCreator<AutoPayment>().createFromParcel(parcel),
                    if (readInt() == 0) null else parcelableCreator<AutoPayment>().createFromParcel(parcel),
                    readString(),
                    readString(),
                    if (readInt() == 0) null else readInt() != 0,
                    readString(),
                    if (readInt() == 0) null else readInt() != 0
                )
            }
        }

        /**
         * The array starts filled with nulls, as the framework expects.
         */
        override fun newArray(size: Int): Array<PersonalAccount?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PersonalAccount> = Creator()
    }
}
