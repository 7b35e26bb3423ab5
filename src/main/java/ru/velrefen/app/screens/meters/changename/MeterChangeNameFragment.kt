/*
 * Shows the meters of one address so the user can rename them, and lets the user switch to another
 * address through a dialog. The fragment forwards clicks to MeterChangeNameViewModel and redraws
 * from three LiveData streams: the meter list, the current address and the address list for the
 * dialog. getInstance puts the starting address into the arguments, and initViews reads it back.
 * The chosen address comes back through onOkDialogClicked, which hands it to the view model so
 * that it loads that address's meters.
 */
package ru.velrefen.app.screens.meters.changename

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.meters.list.AddressSelectingDialog
import ru.velrefen.databinding.FragmentMeterChangeNameBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.meters.Meter

class MeterChangeNameFragment : PlaceholderFragment(), AddressSelectingDialog.OkDialogClickListener {

    override val viewModel: MeterChangeNameViewModel by viewModels()
    private lateinit var binding: FragmentMeterChangeNameBinding
    private lateinit var adapter: MeterChangeNameAdapter

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        // binding is lateinit, so every other method that touches it assumes this has already run.
        binding = FragmentMeterChangeNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) = Unit

    override fun clearStackBeforeOpen(): Boolean = false

    override fun initViews() {
        binding.buttonBack.setOnClickListener {
            (requireActivity() as MainActivity).onBackPressed()
        }
        initRecyclerView()
        // getParcelable gives null when the argument is missing. The view model then falls back to
        // the first address it loads. The adapter is created just before, because showMeterList
        // writes into it once meters arrive.
        viewModel.init(requireArguments().getParcelable(CURRENT_CONFIGURATION_ITEM))
        binding.buttonAddressSelecting.setOnClickListener { viewModel.showConfigurationItemList() }
    }

    override fun subscribeToViewModel() {
        with(viewModel) {
            showMeterHistory.observe(viewLifecycleOwner, ::showMeterList)
            showCurrentConfigurationItem.observe(viewLifecycleOwner, ::showCurrantConfigurationItem)
            showConfigurationItemList.observe(viewLifecycleOwner, ::showConfigurationItemList)
        }
    }

    private fun initRecyclerView() {
        adapter = MeterChangeNameAdapter(
            requireContext(),
            getString(R.string.counter_screen_empty_meter_list),
            object : ItemClick<Meter> {
                override fun onItemClick(item: Meter) {
                    // The clicked Meter carries its new name in changedName. The view model
                    // ignores the click when that name is null.
                    viewModel.changeMeterName(item)
                }
            })
        val linearLayout = object : LinearLayoutManager(context) {}
        with(binding.recyclerViewMeterName) {
            layoutManager = linearLayout
            adapter = this@MeterChangeNameFragment.adapter
        }
    }

    private fun showMeterList(meters: List<Meter>) {
        adapter.show(meters)
    }

    private fun showCurrantConfigurationItem(configurationItem: ConfigurationItem) {
        binding.textAddressSelected.text = configurationItem.name
        // The address button becomes visible once an address is known, and nothing here hides it
        // again. As a result, the dialog cannot be opened while currentConfigurationItem is still
        // unset.
        if (binding.buttonAddressSelecting.visibility == View.GONE) {
            binding.buttonAddressSelecting.visibility = View.VISIBLE
        }
    }

    private fun showConfigurationItemList(configurationItemList: List<ConfigurationItem>) {
        AddressSelectingDialog.open(
            this,
            configurationItemList,
            viewModel.currentConfigurationItem,
            12
        )
    }

    override fun onOkDialogClicked(configurationItem: ConfigurationItem?, requestCode: Int) {
        // A null choice leaves the current address and the list as they were.
        configurationItem?.let {
            // The adapter is refreshed before the view model starts loading the new address's
            // meters.
            adapter.refresh()
            viewModel.updateSelectedConfigurationItem(it)
        }
    }

    companion object {

        /**
         * getInstance writes the address under this key, and initViews reads it back.
         */
        const val CURRENT_CONFIGURATION_ITEM = "CURRENT_CONFIGURATION_ITEM"

        fun getInstance(
            configurationItem: ConfigurationItem
        ): MeterChangeNameFragment {
            val meterChangeNameFragment = MeterChangeNameFragment()
            val bundle = Bundle()
            bundle.putParcelable(CURRENT_CONFIGURATION_ITEM, configurationItem)
            meterChangeNameFragment.arguments = bundle
            return meterChangeNameFragment
        }
    }
}
