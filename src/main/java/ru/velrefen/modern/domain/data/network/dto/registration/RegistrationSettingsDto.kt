/*
 * Holds registration settings that Gson fills from JSON, and lets them pass between Android
 * components as a Parcelable. writeToParcel and Creator.createFromParcel are a matched pair: the
 * reader takes values in exactly the order the writer emits them. Adding, removing or reordering a
 * field on one side must be mirrored on the other, or every later field is read from the wrong
 * position. Nullable booleans, the enum and the list each carry a leading presence int so that
 * null survives the round trip.
 */
package ru.velrefen.modern.domain.data.network.dto.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.RegistrationSettings.ContactType

/**
 * contactType is private, yet Gson still fills it from the "contactType" key by reflection, and
 * the parceling code below writes and reads it.
 */
data class RegistrationSettingsDto(
    val url: String?,
    val defaultConfigurationItem: ConfigurationItem?,
    val accountSystemEnable: Boolean?,
    val isClientRegistrationEnable: Boolean?,
    val isRegistrationRestrictedByAddresses: Boolean?,
    val isDefaultAddressRegistrationEnable: Boolean?,
    val isRequestFlatNumberEnable: Boolean?,
    val noticeMessage: String?,
    @SerializedName("contactType")
    private val contactType: ContactType?,
    val contactValue: String?,
    val termsOfUseUrl: String?,
    val privacyPolicyUrl: String?,
    val processingOfPersonalDataUrl: String?,
    val clientId: String?,
    val esiaGatewayUrl: String?,
    val esiaRedirectUrl: String?,
    val isLsDefineApiUri: Boolean?,
    @SerializedName("codeRoute")
    val codeConfirmations: List<UAEventRouteDto?>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeParcelable(defaultConfigurationItem, flags)
        // Each nullable Boolean takes one int as a presence flag and, when present, a second int
        // for the value: null writes just 0, false writes 1 then 0, and true writes 1 then 1.
        out.writeInt(if (accountSystemEnable == null) 0 else 1)
        if (accountSystemEnable != null) out.writeInt(if (accountSystemEnable) 1 else 0)
        out.writeInt(if (isClientRegistrationEnable == null) 0 else 1)
        if (isClientRegistrationEnable != null) out.writeInt(if (isClientRegistrationEnable) 1 else 0)
        out.writeInt(if (isRegistrationRestrictedByAddresses == null) 0 else 1)
        if (isRegistrationRestrictedByAddresses != null) out.writeInt(if (isRegistrationRestrictedByAddresses) 1 else 0)
        out.writeInt(if (isDefaultAddressRegistrationEnable == null) 0 else 1)
        if (isDefaultAddressRegistrationEnable != null) out.writeInt(if (isDefaultAddressRegistrationEnable) 1 else 0)
        out.writeInt(if (isRequestFlatNumberEnable == null) 0 else 1)
        if (isRequestFlatNumberEnable != null) out.writeInt(if (isRequestFlatNumberEnable) 1 else 0)
        out.writeString(noticeMessage)
        // The enum travels as its constant name and is rebuilt with ContactType.valueOf, which
        // throws if the name matches no constant.
        out.writeInt(if (contactType == null) 0 else 1)
        if (contactType != null) out.writeString(contactType.name)
        out.writeString(contactValue)
        out.writeString(termsOfUseUrl)
        out.writeString(privacyPolicyUrl)
        out.writeString(processingOfPersonalDataUrl)
        out.writeString(clientId)
        out.writeString(esiaGatewayUrl)
        out.writeString(esiaRedirectUrl)
        out.writeInt(if (isLsDefineApiUri == null) 0 else 1)
        if (isLsDefineApiUri != null) out.writeInt(if (isLsDefineApiUri) 1 else 0)
        // The list is written as a presence flag, then its size, then for each element its own
        // flag followed by that element's fields, so null elements come back as nulls.
        out.writeInt(if (codeConfirmations == null) 0 else 1)
        if (codeConfirmations != null) {
            out.writeInt(codeConfirmations.size)
            for (item in codeConfirmations) {
                out.writeInt(if (item == null) 0 else 1)
                item?.writeToParcel(out, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<RegistrationSettingsDto> {
        override fun createFromParcel(parcel: Parcel): RegistrationSettingsDto {
            // For a nullable Boolean, the second readInt runs only when the flag is non-zero,
            // matching the optional second int on the write side; the evaluation order of the
            // named arguments must follow the write order.
            return RegistrationSettingsDto(
                url = parcel.readString(),
                defaultConfigurationItem = parcel.readParcelable(RegistrationSettingsDto::class.java.classLoader),
                accountSystemEnable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                isClientRegistrationEnable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                isRegistrationRestrictedByAddresses = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                isDefaultAddressRegistrationEnable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                isRequestFlatNumberEnable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                noticeMessage = parcel.readString(),
                contactType = if (parcel.readInt() == 0) null else ContactType.valueOf(parcel.readString()!!),
                contactValue = parcel.readString(),
                termsOfUseUrl = parcel.readString(),
                privacyPolicyUrl = parcel.readString(),
                processingOfPersonalDataUrl = parcel.readString(),
                clientId = parcel.readString(),
                esiaGatewayUrl = parcel.readString(),
                esiaRedirectUrl = parcel.readString(),
                isLsDefineApiUri = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                codeConfirmations = if (parcel.readInt() == 0) null else {
                    val capacity = parcel.readInt()
                    // Rebuilds the list at its stored size, reading each element's flag and
                    // passing non-null elements to UAEventRouteDto.CREATOR, which must consume
                    // exactly what that element's writeToParcel produced.
                    List(capacity) { if (parcel.readInt() == 0) null else UAEventRouteDto.CREATOR.createFromParcel(parcel) }
                }
            )
        }

        override fun newArray(size: Int): Array<RegistrationSettingsDto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationSettingsDto> = Creator()
    }
}
