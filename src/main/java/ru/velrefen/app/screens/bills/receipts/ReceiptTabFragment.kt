/*
 * Hosts the receipts screen as tabs over a ViewPager. initViews reads the configuration item and
 * payment type from the arguments and hands them to ReceiptTabViewModel. The pager is built only
 * when the view model emits on initPagerAdapter, using the values stored by init plus the emitted
 * showDetailing flag. TabLayoutMediator then creates the tabs and takes their titles from the
 * adapter.
 */
package ru.velrefen.app.screens.bills.receipts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.databinding.ActivityReceiptTabBinding
import ru.velrefen.domain.models.ConfigurationItem

class ReceiptTabFragment : PlaceholderFragment() {

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * with it.
     */
    override val viewModel: ReceiptTabViewModel by viewModels()

    override fun getTitle(): String = getString(R.string.summary_screen_receipts)

    private lateinit var binding: ActivityReceiptTabBinding
    private lateinit var adapter: ReceiptTabPagerAdapter

    /**
     * Callers must store the arguments under these keys; both are read as nullable, so an absent
     * entry arrives as null.
     */
    companion object {
        const val ARG_CONFIGURATION_ITEM = "ReceiptsActivity.ARG_CONFIGURATION_ITEM"
        const val PAYMENT_TYPE = "paymentType"
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        // This inflates with the fragment's own layoutInflater and no parent, ignoring the passed
        // inflater and container.
        binding = ActivityReceiptTabBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, view: View) {} // do nothing

    override fun initViews() {
        // requireArguments throws if the fragment has no bundle. A value of the wrong type makes
        // the cast throw rather than yield null.
        val configurationItem = requireArguments().get(ARG_CONFIGURATION_ITEM) as ConfigurationItem?
        val paymentType = requireArguments().get(PAYMENT_TYPE) as String?
        viewModel.init(configurationItem, paymentType)

        with(binding) {
            tabLayout.visibility = View.VISIBLE
            // Selecting a tab jumps the pager to the same position without a scroll animation.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager.setCurrentItem(tab.position, false)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
    }

    override fun subscribeToViewModel() {
        // Each emission builds a fresh adapter and attaches a new mediator.
        viewModel.initPagerAdapter.observe(viewLifecycleOwner, this::initViewPager)
    }

    /**
     * showDetailing is passed to the adapter; the tab title at each position comes from
     * adapter.getPageTitle.
     */
    private fun initViewPager(showDetailing: Boolean) {
        adapter = ReceiptTabPagerAdapter(
            this@ReceiptTabFragment,
            showDetailing,
            viewModel.paymentType,
            viewModel.currentConfigurationItem,
        )
        binding.viewPager.adapter = adapter
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position: Int ->
            tab.text = adapter.getPageTitle(position)
        }.attach()
    }

    /**
     * Returning false leaves the existing back stack in place when this screen opens.
     */
    override fun clearStackBeforeOpen() = false
}
