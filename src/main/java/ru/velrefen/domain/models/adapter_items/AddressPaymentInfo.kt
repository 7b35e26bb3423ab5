package ru.velrefen.domain.models.adapter_items

import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo

/**
 * Header row of an address's payments. balance is in hundredths and is shown as sum; a negative
 * sum is a debt.
 */
class AddressPaymentInfo(
    val configurationItem: ConfigurationItem,
    type: PaymentInfo.Type,
    balance: Long
) {
    val serviceType: PaymentInfo.Type = type
    val sum: Long = balance
}
