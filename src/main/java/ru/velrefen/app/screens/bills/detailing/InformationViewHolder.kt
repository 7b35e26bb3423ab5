/*
 * Fills the header row of the detailing list. It shows the address's short location, the account
 * number inserted into the account_number string, and the label for the payment type string
 * resource passed in at construction.
 */
package ru.velrefen.app.screens.bills.detailing

import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.databinding.ItemDetailingInfoBinding
import ru.velrefen.domain.models.ConfigurationItem

class InformationViewHolder(private val binding: ItemDetailingInfoBinding,
                            private val paymentType: Int) : BaseViewHolder<ConfigurationItem>(binding.root) {

    override fun bind(item: ConfigurationItem) {
        binding.textAddress.text = item.address.shortLocation
        // A null personal account passes a null number into the format arguments.
        binding.textPersonalAccount.text = getString(R.string.account_number, item.personalAccount?.number)
        binding.textPaymentType.text = getString(paymentType)
    }
}
