/*
 * Address record with all fields nullable; Parcelize generates its Parcelable code so it can
 * travel in Intents or Bundles.
 */
package ru.velrefen.modern.domain.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Address(
    val id: Long?,
    val city: String?,
    val street: String?,
    val housing: String?,
    val house: String?,
    val number: String?,
    val location: String?,
    val shortLocation: String?
) : Parcelable
