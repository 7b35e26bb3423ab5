/*
 * Carries one service's charge line as strings that Gson maps from JSON through the SerializedName
 * keys, and passes between Android components as a Parcel. writeToParcel and the Creator must use
 * the same fifteen-field order, because Parcel values are read back by position, not by name.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class ChargeDetail(
    @SerializedName("nm_service") var nameService: String,
    @SerializedName("nm_measure_unit") var nameMeasureUnit: String?,
    @SerializedName("nn_counter") var nnCounter: String?,
    @SerializedName("vl_charged_volume") var vlChargedVolume: String?,
    @SerializedName("vl_tariff") var vlTariff: String?,
    @SerializedName("sm_charged") var smCharged: String?,
    @SerializedName("sm_benefits") var smBenefits: String?,
    @SerializedName("sm_total") var smTotal: String?,


    @SerializedName("vl_counter") var vlCounter: String?,
    @SerializedName("nn_pu") var nnPu: String?,
    @SerializedName("sm_recalculations") var smRecalculations: String?,
    @SerializedName("sm_start") var smStart: String?,
    @SerializedName("sm_state_duty") var smStateDuty: String?,
    @SerializedName("sm_payed") var smPayed: String?,
    @SerializedName("sm_penalty") var smPenalty: String?
) : Parcelable {
    /**
     * Fields are written in constructor order. Adding, removing or reordering a field here needs
     * the same change in createFromParcel, or every later value lands in the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameService)
        parcel.writeString(nameMeasureUnit)
        parcel.writeString(nnCounter)
        parcel.writeString(vlChargedVolume)
        parcel.writeString(vlTariff)
        parcel.writeString(smCharged)
        parcel.writeString(smBenefits)
        parcel.writeString(smTotal)
        parcel.writeString(vlCounter)
        parcel.writeString(nnPu)
        parcel.writeString(smRecalculations)
        parcel.writeString(smStart)
        parcel.writeString(smStateDuty)
        parcel.writeString(smPayed)
        parcel.writeString(smPenalty)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ChargeDetail> {
        override fun createFromParcel(parcel: Parcel): ChargeDetail {
            // Arguments follow the write order by position. nameService is the only non-null
            // property, so its value is asserted with !!, which throws if the parcel held null
            // there. Every other field accepts null as written.
            return ChargeDetail(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Supplies an all-null array of the requested size, as the Parcelable contract requires.
         */
        override fun newArray(size: Int): Array<ChargeDetail?>
                = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChargeDetail> = ChargeDetail.Creator()
    }
}
