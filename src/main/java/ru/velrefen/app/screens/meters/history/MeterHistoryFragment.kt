/*
 * Displays the reading history of one meter passed in through the arguments bundle. getInstance
 * stores the MeterInfo under METER, and initViews reads it back, hands it to the view model, fills
 * the header and builds the list. Every list the view model emits goes to the adapter. Paging
 * attaches an end-of-scroll listener only when the adapter reports that more can be loaded. The
 * listener is detached as soon as it fires or a refresh starts, so each trigger requests one page.
 */
package ru.velrefen.app.screens.meters.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens._base.ui.recycler.EndScrollListener
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.databinding.FragmentMeterHistoryBinding
import ru.velrefen.domain.models.meters.MeterInfo

class MeterHistoryFragment : PlaceholderFragment() {

    private lateinit var binding: FragmentMeterHistoryBinding
    override val viewModel: MeterHistoryViewModel by viewModels()
    private lateinit var adapter: MeterHistoryAdapter
    private lateinit var scrollListener: EndScrollListener


    companion object {
        const val METER = "METER"

        /**
         * Create the screen through this method, because initViews reads the meter from the METER
         * argument and gets null without it.
         */
        fun getInstance(meter: MeterInfo): MeterHistoryFragment {
            return MeterHistoryFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable(METER, meter)
                }
            }
        }
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMeterHistoryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {

    }

    override fun initViews() {
        binding.buttonBack.setOnClickListener {
            (requireActivity() as MainActivity).onBackPressed()
        }
        // The meter may be null; it is still passed to viewModel.init, and only the header filling
        // is skipped.
        val meter = requireArguments().getParcelable<MeterInfo>(METER)
        viewModel.init(meter)
        meter?.let {
            binding.textMeterName.text = it.meter.meterName
            binding.imageMeter.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    it.meter.meterType.iconRes ?: 0
                )
            )
            binding.textMeterNumber.text = it.meter.numberText
        }
        // Must run after viewModel.init, since the adapter reads getMeterUnit and the !! throws if
        // that returns null.
        initRecyclerView()
    }

    override fun clearStackBeforeOpen(): Boolean {
        return false
    }

    override fun subscribeToViewModel() {
        viewModel.showMeterHistory.observe(this, ::showMeterHistory)
    }


    private fun initRecyclerView() {
        // On pull-to-refresh the spinner is hidden at once and the scroll listener is detached, so
        // loadMore cannot fire against the old list; showMeterHistory re-attaches it.
        binding.swipeRefreshLayout.setOnRefreshListener {
            binding.swipeRefreshLayout.isRefreshing = false
            binding.recyclerViewHistory.removeOnScrollListener(scrollListener)
            viewModel.refreshMeterHistory()
            adapter.refresh()
        }
        adapter = MeterHistoryAdapter(
            requireContext(),
            viewModel.getMeterUnit()!!
        )
        val linearLayout = object : LinearLayoutManager(requireContext()) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
        binding.recyclerViewHistory.layoutManager = linearLayout
        binding.recyclerViewHistory.adapter = adapter
        // The callback removes its own listener before calling loadMore, so one trigger loads one
        // page until new data arrives.
        scrollListener = EndScrollListener(binding.recyclerViewHistory.layoutManager as LinearLayoutManager) {
            binding.recyclerViewHistory.removeOnScrollListener(scrollListener)
            viewModel.loadMore()
        }
    }

    private fun showMeterHistory(meterHistoryList: List<Any>) {
        // Checked before show, so the decision refers to the adapter as it was before this list is
        // applied.
        val isNeedEnableLoadMore = adapter.isNeedEnableLoadMore(meterHistoryList)
        adapter.show(meterHistoryList)
        if (isNeedEnableLoadMore) {
            binding.recyclerViewHistory.addOnScrollListener(scrollListener)
        }
    }
}
