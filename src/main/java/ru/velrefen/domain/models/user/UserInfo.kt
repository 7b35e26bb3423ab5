/*
 * Bundles an optional user, a count of unviewed documents and optional debtor details into one
 * Parcelable value that Android components can pass between them.
 */
package ru.velrefen.domain.models.user

import android.os.Parcel
import android.os.Parcelable

import ru.velrefen.domain.models.DebtorInfo

data class UserInfo(
        val user: User?,
        val notViewedDocumentCount: Int,
        val debtorInfo: DebtorInfo?
) : Parcelable {
    /**
     * The read order (user, count, debtor) must match writeToParcel; both nested objects may come
     * back null, and they load through this class's class loader.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(UserInfo::class.java.classLoader),
            parcel.readInt(),
            parcel.readParcelable(UserInfo::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeInt(notViewedDocumentCount)
        parcel.writeParcelable(debtorInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
