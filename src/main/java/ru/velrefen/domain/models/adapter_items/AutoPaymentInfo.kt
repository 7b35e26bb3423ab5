package ru.velrefen.domain.models.adapter_items

import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.PersonalAccount

/**
 * Auto-payment row of a personal account. autoPayment is replaced when the server returns a new
 * state.
 */
class AutoPaymentInfo(
    var autoPayment: AutoPayment?,
    val personalAccount: PersonalAccount?
)
