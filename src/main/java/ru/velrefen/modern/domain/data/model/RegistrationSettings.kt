/*
 * Holds registration configuration and converts it to and from an Android Parcel. writeToParcel
 * writes the fields in declaration order, and the Parcel constructor reads them back in exactly
 * that order, so the two must always change together. Each nullable Boolean and the contact type
 * is preceded by an int presence flag, and each collection is preceded by its item count. The
 * nested UAEventRoute pairs a user action event with a list of confirmation types and parcels
 * itself in the same way.
 */
package ru.velrefen.modern.domain.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.domain.models.RegistrationSettings.ContactType

/**
 * Callers must supply isRegistrationRestrictedByAddresses, isRequestFlatNumberEnable and
 * codeConfirmations because they have no defaults.
 */
data class RegistrationSettings(
    private var url: String? = null,

    val defaultConfigurationItem: ConfigurationItem? = null,

    val accountSystemEnable: Boolean? = null,

    val isClientRegistrationEnable: Boolean? = null,

    val isRegistrationRestrictedByAddresses: Boolean,

    val isDefaultAddressRegistrationEnable: Boolean? = null,

    val isRequestFlatNumberEnable: Boolean,

    val noticeMessage: String? = null,

    @SerializedName("contactType")
    private val contactType: ContactType? = null,

    val contactValue: String? = null,

    val termsOfUseUrl: String? = null,

    val privacyPolicyUrl: String? = null,

    val processingOfPersonalDataUrl: String? = null,

    val clientId: String? = null,

    val esiaGatewayUrl: String? = null,

    val esiaRedirectUrl: String? = null,

    val isLsDefineApiUri: Boolean? = null,

    val codeConfirmations: Set<UAEventRoute>
) : Parcelable {

    /**
     * Each nullable field first reads an int flag, where 0 means null, and only reads the value
     * when the flag is nonzero. For example, ints 1,0 give false and a lone 0 gives null. An
     * unknown contact type name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(RegistrationSettings::class.java.classLoader),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else ContactType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        mutableSetOf<UAEventRoute>().apply {
            // Reads the count written by writeToParcel and then that many routes, so a count of 0
            // gives an empty set. Routes with equal events collapse into the first one read.
            repeat(parcel.readInt()) {
                add(UAEventRoute.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(url)
        writeParcelable(defaultConfigurationItem, flags)
        // A nullable Boolean takes two ints, a presence flag and then 1 or 0, while null takes one
        // int. For example, false is written as 1,0 and null as 0.
        if (accountSystemEnable == null) writeInt(0 /*false*/)
        else {
            writeInt(1 /*true*/)
            writeInt(if (accountSystemEnable) 1 else 0)
        }
        if (isClientRegistrationEnable == null) writeInt(0 /*false*/)
        else {
            writeInt(1 /*true*/)
            writeInt(if (isClientRegistrationEnable) 1 else 0)
        }
        // A non-null Boolean takes a single int with no flag, and the reader expects exactly one
        // int here.
        writeInt(if (isRegistrationRestrictedByAddresses) 1 else 0)
        if (isDefaultAddressRegistrationEnable == null) writeInt(0 /*false*/)
        else {
            writeInt(1 /*true*/)
            writeInt(if (isDefaultAddressRegistrationEnable) 1 else 0)
        }
        writeInt(if (isRequestFlatNumberEnable) 1 else 0)
        writeString(noticeMessage)
        // The enum is written by name so the reader can restore it with valueOf. Renaming a
        // constant makes older parcels holding the previous name fail to read.
        if (contactType == null) writeInt(0 /*false*/)
        else {
            writeInt(1 /*true*/)
            writeString(contactType.name)
        }
        writeString(contactValue)
        writeString(termsOfUseUrl)
        writeString(privacyPolicyUrl)
        writeString(processingOfPersonalDataUrl)
        writeString(clientId)
        writeString(esiaGatewayUrl)
        writeString(esiaRedirectUrl)
        if (isLsDefineApiUri == null) writeInt(0 /*false*/)
        else {
            writeInt(1 /*true*/)
            writeInt(if (isLsDefineApiUri) 1 else 0)
        }
        // Routes are written one after another with no terminator, so this size is the only way
        // the reader knows how many to read.
        writeInt(this@RegistrationSettings.codeConfirmations.size)
        this@RegistrationSettings.codeConfirmations.forEach { it.writeToParcel(this, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR companion to rebuild the object and to allocate typed arrays
     * of it.
     */
    companion object CREATOR : Parcelable.Creator<RegistrationSettings> {
        override fun createFromParcel(parcel: Parcel): RegistrationSettings {
            return RegistrationSettings(parcel)
        }

        override fun newArray(size: Int): Array<RegistrationSettings?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Links one user action event to the ordered list of confirmation types it uses.
     */
    class UAEventRoute(
        val uaEvent: UserActionEvent,

        val codeConfirmations: List<CodeConfirmationType>
    ) : Parcelable {
        /**
         * Reads the event and then the list, in the same order that writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            UserActionEvent.CREATOR.createFromParcel(parcel),
            mutableListOf<CodeConfirmationType>().apply {
                // The list is stored as a count followed by that many enum names, so a count of 0
                // gives an empty list.
                repeat(parcel.readInt()) {
                    add(CodeConfirmationType.valueOf(parcel.readString()!!))
                }
            }
        )

        /**
         * The layout must match the constructor above: the event's own fields, then the count,
         * then one name per confirmation type.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            uaEvent.writeToParcel(parcel, flags)
            parcel.writeInt(codeConfirmations.size)
            codeConfirmations.forEach { parcel.writeString(it.name) }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Equality and hashCode use only uaEvent, so inside the outer Set two routes for the same
         * event count as duplicates even when their confirmation lists differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UAEventRoute

            return uaEvent == other.uaEvent
        }

        override fun hashCode(): Int {
            return uaEvent.hashCode()
        }

        override fun toString(): String {
            return "UAEventRoute(uaEvent=$uaEvent, codeConfirmations=$codeConfirmations)"
        }

        companion object CREATOR : Parcelable.Creator<UAEventRoute> {
            override fun createFromParcel(parcel: Parcel): UAEventRoute {
                return UAEventRoute(parcel)
            }

            override fun newArray(size: Int): Array<UAEventRoute?> {
                return arrayOfNulls(size)
            }
        }
    }
}
