package ru.velrefen.domain.models.progress

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Step of a multi-screen sign-up flow shown in the progress bar: current of max. Each screen moves
 * it on with up() before it hands it to the next one.
 */
@Parcelize
data class RegistrationProgress(
    var current: Int,
    val max: Int
) : Parcelable
