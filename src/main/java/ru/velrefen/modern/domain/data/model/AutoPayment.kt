/*
 * Parcelable auto-payment record; the private id still goes into the parcel and equals.
 */
package ru.velrefen.modern.domain.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AutoPayment(
    private var id: Int?,
    val nextPayDate: String?,
    val serviceType: String?,
    val status: String?,
    val email: String?
) : Parcelable
