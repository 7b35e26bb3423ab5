/*
 * Holds an optional set of response fields (a result flag, message, code and several strings) and
 * passes them between components as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order. The nullable Boolean and Int each carry a presence marker, while the strings rely
 * on Parcel's own null handling.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable

data class PaymentGooglePay(
    val result: Boolean? = null,
    val message: String? = null,
    val code: Int? = null,
    val md: String? = null,
    val acsUrl: String? = null,
    val termUrl: String? = null,
    val paReq: String? = null,
    val promoRedirect: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a marker int: 0 for null, 1 for present
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (result == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean is stored as an int after its presence marker: 1 for true, 0 for false.
            out.writeInt(if (result) 1 else 0)
        }
        out.writeString(message)
        if (code == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(code)
        }
        out.writeString(md)
        out.writeString(acsUrl)
        out.writeString(termUrl)
        out.writeString(paReq)
        out.writeString(promoRedirect)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentGooglePay> = object : Parcelable.Creator<PaymentGooglePay> {
            override fun createFromParcel(parcel: Parcel): PaymentGooglePay {
                // Arguments are evaluated left to right, so each marker is read before its value.
                // A result of false is written as ints 1 then 0; the marker 1 is read, then the
                // value 0, giving false.
                return PaymentGooglePay(
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PaymentGooglePay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
