package ru.velrefen.domain.models.meters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One meter of an address with what may be sent for it now. Every field has a default, so Gson
 * builds it through the no-argument constructor and absent keys keep the defaults.
 */
@Parcelize
data class MeterInfo(
    val meter: Meter = Meter(),
    val valueSendInfo: MeterSendInfo = MeterSendInfo()
) : Parcelable
