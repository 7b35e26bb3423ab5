/*
 * Shows the statement history for one configuration item as a paged list, with pull to refresh and
 * a sliding payment sheet. setInfo stores the item and payment type as arguments, initViews hands
 * them to the view model and builds the list, and the view model's LiveData drives both the rows
 * and the opening of the sheet. One end-of-list scroll listener is shared across the file: it is
 * detached whenever a load or reload starts and re-attached only after a page arrives that the
 * adapter says can be extended. Payment results from the sheet close it and, on one result code,
 * reload the history.
 */
package ru.velrefen.app.screens.bills.detailing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.app.screens._base.ui.recycler.EndScrollListener
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens.payment.bottom.PaymentBottomFragment
import ru.velrefen.databinding.FragmentDetailingBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.TurnoverStatement
import ru.velrefen.helpers.AnalyticsHelper

class DetailingFragment : AppFragment(), PaymentBottomFragment.PaymentStateListener {

    override val viewModel: DetailingViewModel by viewModels()
    private lateinit var binding: FragmentDetailingBinding
    private lateinit var adapter: DetailingAdapter
    private lateinit var scrollListener: EndScrollListener

    /**
     * Merges into any existing arguments. It must run before the views are set up, because
     * initViews reads both keys through requireArguments, which throws when no arguments were set.
     */
    fun setInfo(configurationItem: ConfigurationItem, paymentType: String) {
        arguments = (arguments ?: Bundle()).apply {
            putParcelable(
                ARG_CONFIGURATION_ITEM,
                configurationItem
            )
            putString(ARG_PAYMENT_TYPE, paymentType)
        }
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentDetailingBinding.inflate(inflater)
        return binding.root
    }

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, view: View) {}

    override fun initViews() {
        // init runs before the recycler is built because the adapter constructor reads
        // viewModel.paymentTypeRes.
        viewModel.init(
            requireArguments().getParcelable(ARG_CONFIGURATION_ITEM),
            requireArguments().getString(ARG_PAYMENT_TYPE)
        )
        initRecyclerView()
    }

    override fun subscribeToViewModel() {
        viewModel.showOperationList.observe(this, ::showOperationHistory)
        viewModel.onSinglePaymentDetails.observe(this, ::onSinglePaymentScreen)
    }

    override fun clearStackBeforeOpen() = false

    private fun initRecyclerView() {
        // A refresh hides the spinner at once and detaches the end-of-list listener so that no
        // page load fires during the reload. showOperationHistory attaches it again when more can
        // load. Removing it first also keeps it from being added twice.
        binding.swipeRefreshDetailing.setOnRefreshListener {
            binding.swipeRefreshDetailing.isRefreshing = false
            binding.recyclerView.removeOnScrollListener(scrollListener)
            viewModel.refreshOperationHistory()
            adapter.refresh()
        }

        adapter = DetailingAdapter(
            requireContext(),
            viewModel.paymentTypeRes,
            object : ItemClick<TurnoverStatement> {
                override fun onItemClick(item: TurnoverStatement) {
                    viewModel.onPayDebt(item.balanceEnd)
                }
            })

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // When the end is reached and more can load, the listener removes itself before loading.
        // This stops further scrolling from requesting the same page again while that page is
        // pending.
        scrollListener = EndScrollListener(binding.recyclerView.layoutManager as LinearLayoutManager) {
            if (viewModel.canLoadMore()) {
                binding.recyclerView.removeOnScrollListener(scrollListener)
                adapter.loading()
                viewModel.loadMore()
            }
        }
    }

    private fun showOperationHistory(operations: List<Any>) {
        // Checked before show replaces the items, so it sees the adapter as it was before this
        // list arrived.
        val needEnableLoadMore = adapter.isNeedEnableLoadMore(operations)
        adapter.show(operations)
        if (needEnableLoadMore)
            binding.recyclerView.addOnScrollListener(scrollListener)
    }

    private fun onSinglePaymentScreen(configurationItem: ConfigurationItem) {
        val paymentBaseInfo = viewModel.paymentInfo
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'", "fin_addresses_by_ci: Нажата кнопка 'Оплатить'", App.getContext().getString(paymentBaseInfo.serviceType.descriptionResId))
        val autoPayment = viewModel.autoPayment
        val fragment = PaymentBottomFragment()
        fragment.setPaymentBaseInfo(paymentBaseInfo)
        fragment.setAutoPayment(autoPayment)
        fragment.setConfigurationItem(configurationItem)
        fragment.setPaymentTerminalCommission(null)
        fragment.setArgCommon(false)
        // commitNow adds the sheet synchronously, so the drag panel and scroll views looked up
        // below are already in the view tree.
        childFragmentManager.beginTransaction()
            .replace(R.id.sliding_parent, fragment, "PAYMENT_BOTTOM_TAG")
            .commitNow()
        binding.slidingLayout.isEnabled = true
        binding.slidingLayout.setDragView(requireView().findViewById(R.id.drag_panel))
        binding.slidingLayout.setScrollableView(requireView().findViewById(R.id.scroll))
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    // The payment sheet hosted here reports its widget's result: paid or cancelled closes the sheet, paid reloads the statements.
    override fun onPaymentResult(resultCode: Int) {
        if (resultCode == 1213 || resultCode == 1215) binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        if (resultCode == 1213) {
            // Same detach-then-reload order as pull to refresh, so the listener returns only
            // through showOperationHistory.
            binding.recyclerView.removeOnScrollListener(scrollListener)
            viewModel.refreshOperationHistory()
            adapter.refresh()
        }
    }

    /**
     * Google Pay results are ignored on this screen.
     */
    override fun onPaymentGooglePayResult(resultCode: Int) {}

    companion object {
        private const val ARG_CONFIGURATION_ITEM = "ReceiptsActivity.ARG_CONFIGURATION_ITEM"
        private const val ARG_PAYMENT_TYPE = "ARG_PAYMENT_TYPE"
    }
}
