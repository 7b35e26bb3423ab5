/*
 * Creates the ViewPager2 pages of the receipts screen for one configuration item: position 0 is
 * the receipts list and any other position is the detailing page. A null payment type is treated
 * as UTILITIES, so it selects the utilities list and reaches the detailing page as the name
 * UTILITIES.
 */
package ru.velrefen.app.screens.bills.receipts

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.velrefen.R
import ru.velrefen.app.screens.bills.detailing.DetailingFragment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo

/**
 * Pages of the receipts screen: the receipts list, then the turnover statements when showDetailing.
 */
class ReceiptTabPagerAdapter(
    private val fragment: Fragment,
    private val showDetailing: Boolean,
    private val paymentType: PaymentInfo.Type?,
    private val configurationItem: ConfigurationItem,
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = if (showDetailing) 2 else 1

    override fun createFragment(position: Int): Fragment {
        val type = paymentType ?: PaymentInfo.Type.UTILITIES
        return if (position == PAGE_RECEIPTS) {
            // Only REPAIR gets the repair list; every other type, a bulk type for example, gets
            // the utilities list.
            val receiptsFragment = if (type == PaymentInfo.Type.REPAIR) RepairReceiptsFragment() else UtilitiesReceiptsFragment()
            receiptsFragment.setInfo(configurationItem)
            receiptsFragment
        } else {
            DetailingFragment().apply { setInfo(configurationItem, type.name) }
        }
    }

    fun getPageTitle(position: Int): CharSequence? =
        fragment.getString(if (position == PAGE_RECEIPTS) R.string.receipts_tab_receipts else R.string.receipts_tab_detailing)

    companion object {
        private const val PAGE_RECEIPTS = 0
    }
}
