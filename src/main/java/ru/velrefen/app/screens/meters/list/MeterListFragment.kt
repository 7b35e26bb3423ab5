/*
 * Shows the meters for one selected address-like configuration item, with a row of meter-type
 * buttons above a swipe-to-refresh list. Data flows one way: the view model publishes LiveData,
 * which subscribeToViewModel routes to the show/init methods here, while user actions (type
 * buttons, list rows, the address dialog, fragment results) call back into the view model, usually
 * after adapter.refresh(). The entity id must be in the arguments before initViews runs, because
 * initViews reads it to start the view model. The adapter is assigned in initRecyclerView, so
 * every callback that touches it relies on initViews having run first. Navigation to other meter
 * screens goes through MainActivity.showScreen with parcelable bundles.
 */
package ru.velrefen.app.screens.meters.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import ru.velrefen.BuildConfig
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.databinding.FragmentMetersBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.MessageWithTitle
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterTypeListItem
import ru.velrefen.helpers.ScreensHelper

/**
 * Implements the dialog listener so AddressSelectingDialog can hand the chosen item back through
 * onOkDialogClicked.
 */
class MeterListFragment : PlaceholderFragment(), AddressSelectingDialog.OkDialogClickListener {

    override val viewModel: MeterListViewModel by viewModels()
    /**
     * Mirrors the children of viewsMeterType in the same order; initMeterTypeViews rebuilds both
     * together, and the click and count handlers walk this list instead of the view group.
     */
    private val meterTypeButtonList = mutableListOf<MeterTypeButton>()

    private lateinit var binding: FragmentMetersBinding

    private lateinit var adapter: MeterListAdapter

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMetersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun clearStackBeforeOpen() = true

    /**
     * Reuses any existing arguments bundle so other keys survive; if this is never called,
     * initViews falls back to id 0.
     */
    fun setInfo(id: Long) {
        val args = arguments ?: Bundle()
        args.putLong(ARG_ENTITY_ID, id)
        arguments = args
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
    }

    override fun initViews() {
        // The result is acted on only when the bundle holds true under the same key; a missing or
        // false flag leaves the list untouched.
        setFragmentResultListener(
            METER_NEW_VALUE_ENTERED
        ) { _, bundle ->
            if (bundle.getBoolean(METER_NEW_VALUE_ENTERED)) {
                viewModel.refreshMeterList()
                adapter.refresh()
            }
        }
        // requireArguments throws if the fragment has no arguments at all, so setInfo or another
        // caller must set them before the view is created.
        viewModel.init(requireArguments().getLong(ARG_ENTITY_ID, 0))
        setOnConfigurationItemSelecting()
        initRecyclerView()
        binding.buttonEditMeterList.setOnClickListener { viewModel.onEditMeterName() }
    }

    override fun showBackButton() = false

    override fun subscribeToViewModel() {
        viewModel.emptyAllMeterList.observe(viewLifecycleOwner, ::showMeterListEmpty)
        viewModel.initMeterTypeList.observe(viewLifecycleOwner, ::initMeterTypeViews)
        viewModel.userVerified.observe(viewLifecycleOwner, ::showProfileNotVerified)
        viewModel.showSelectedConfigurationItem.observe(viewLifecycleOwner, ::showSelectedConfigurationItem)
        viewModel.showConfigurationItemList.observe(viewLifecycleOwner, ::showConfigurationItemList)
        viewModel.showMeterList.observe(viewLifecycleOwner, ::showMeterList)
        viewModel.onHistoryScreen.observe(viewLifecycleOwner, ::onHistoryScreen)
        viewModel.onEnterNewValueScreen.observe(viewLifecycleOwner, ::onEnterNewValueScreen)
        viewModel.onEditMeterNameScreen.observe(
            viewLifecycleOwner,
            ::onEditMeterName
        )
        viewModel.showCountExpectNewValue.observe(viewLifecycleOwner, ::showCountExpectNewValue)
        viewModel.showIconMessageWithTitle.observe(viewLifecycleOwner, ::showIconMessageWithTitle)
    }

    private fun initRecyclerView() {
        binding.swipeRefreshMeters.setOnRefreshListener {
            // The spinner is cleared at once, so it does not stay visible while the refreshed data
            // loads.
            binding.swipeRefreshMeters.isRefreshing = false
            viewModel.refreshMeterList()
            adapter.refresh()
        }
        // The two ItemClick handlers are told apart only by position: the first opens new-value
        // entry, the second opens history.
        adapter = MeterListAdapter(
            requireContext(),
            getString(R.string.counter_screen_empty_meter_list),
            R.drawable.ic_meter_list_empty,
            object : ItemClick<MeterInfo> {
                override fun onItemClick(item: MeterInfo) {
                    viewModel.onEnterNewValueScreen(item)
                }
            },
            object : ItemClick<MeterInfo> {
                override fun onItemClick(item: MeterInfo) {
                    viewModel.onHistoryScreen(item)
                }
            }
        )
        // Predictive animations are off so that list refreshes don't trip over stale positions
        val linearLayout = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
        binding.recyclerViewMeters.apply {
            layoutManager = linearLayout
            adapter = this@MeterListFragment.adapter
        }
    }

    private fun initMeterTypeViews(meterTypeList: List<MeterTypeListItem>) {
        // Old buttons are removed from both the layout and the list first, so a repeated emission
        // replaces the row instead of appending to it.
        binding.viewsMeterType.removeAllViews()
        meterTypeButtonList.clear()
        meterTypeList.forEach {
            val meterTypeButton = createMeterTypeView(it)
            meterTypeButtonList.add(meterTypeButton)
            binding.viewsMeterType.addView(meterTypeButton)
        }
        // Clicking the first button runs its handler, so the first meter type becomes the selected
        // one and the view model is told about it.
        binding.viewsMeterType.getChildAt(0).performClick()
        binding.viewsMeterType.requestLayout()
        binding.horizontalViewMeterTypes.visibility = View.VISIBLE
    }

    private fun createMeterTypeView(meterType: MeterTypeListItem): MeterTypeButton = MeterTypeButton(requireContext(), null, 0).apply {
        setName(getString(meterType.name))
        // The adapter is refreshed before the view model switches type, then every button
        // reporting itself selected gets setUnselectedButton.
        setOnClick {
            adapter.refresh()
            viewModel.selectedNewMeterType(meterType)
            meterTypeButtonList.forEach { button ->
                if (button.getSelectedButton()) {
                    button.setUnselectedButton()
                }
            }
        }
    }

    /**
     * Buttons keep only their label, so each is matched to a type by comparing its text with that
     * type's localized name; with N buttons and M types this makes N×M comparisons.
     */
    private fun showCountExpectNewValue(meterTypeList: List<MeterTypeListItem>) {
        meterTypeButtonList.forEach { button ->
            meterTypeList.forEach {
                if (button.getText() == getString(it.name)) {
                    button.setCountFreePlace(
                        viewModel.getCountExpectationNewValue(it))
                }
            }
        }
    }

    private fun showProfileNotVerified(profileVerified: Boolean) {
        // True means verified: the address bar and location views are shown and the not-verified
        // notice is hidden; false does the reverse.
        if (profileVerified) {
            binding.layoutProfileNotVerified.visibility = View.GONE
            binding.appbarAddress.visibility = View.VISIBLE
            showMeterListViews(true)
        } else {
            binding.layoutProfileNotVerified.visibility = View.VISIBLE
            binding.appbarAddress.visibility = View.GONE
            // The return button is hidden only for the flavour named by this string resource; in
            // every other flavour it opens the verification service info screen.
            if (BuildConfig.FLAVOR != getString(R.string.flavour_nevamanegement)) {
                binding.buttonReturnMainAddress.visibility = View.VISIBLE
                binding.buttonReturnMainAddress.setOnClickListener {
                    ScreensHelper.openSystemServiceInfoScreen(
                        getString(R.string.verification_service),
                        requireActivity() as MainActivity,
                        "SOURCE_OTHERS"
                    )
                }
            } else {
                binding.buttonReturnMainAddress.visibility = View.GONE
            }
            showMeterListViews(false)
        }
    }

    private fun showMeterListViews(show: Boolean) {
        if (show) {
            binding.viewsLocationInfo.visibility = View.VISIBLE
        } else {
            binding.viewsLocationInfo.visibility = View.GONE
        }
    }

    private fun showSelectedConfigurationItem(configurationItem: ConfigurationItem) {
        binding.textAddressSelected.text = configurationItem.name
        // The selector button becomes visible once an item is known and is never hidden again in
        // this class.
        if (binding.buttonAddressSelecting.visibility == View.GONE) {
            binding.buttonAddressSelecting.visibility = View.VISIBLE
        }
    }

    private fun setOnConfigurationItemSelecting() {
        binding.buttonAddressSelecting.setOnClickListener { viewModel.showConfigurationItemList() }
    }

    private fun showConfigurationItemList(configurationItemList: List<ConfigurationItem>) {
        // If the view model has no current selection, the emitted list is dropped and no dialog
        // opens.
        viewModel.selectedConfigurationItem
            ?.let {
                AddressSelectingDialog.open(
                    this,
                    configurationItemList,
                    it,
                    12
                )
            }
    }

    private fun showMeterList(meterList: List<MeterInfo>) {
        // notifyDataSetChanged redraws every row, since adapter.show does not report which rows
        // changed.
        adapter.show(meterList)
        adapter.notifyDataSetChanged()
    }

    private fun showMeterListEmpty(isEmpty: Boolean) {
        // The empty placeholder and the swipe-refresh container swap places, so exactly one of the
        // two is visible.
        if (isEmpty) {
            binding.swipeRefreshMeters.visibility = View.GONE
            binding.viewEmptyList.visibility = View.VISIBLE
        } else {
            binding.swipeRefreshMeters.visibility = View.VISIBLE
            binding.viewEmptyList.visibility = View.GONE
        }
    }

    private fun onHistoryScreen(meter: MeterInfo) {
        val bundle = Bundle().apply {
            // History and new-value entry both receive the meter under the "METER" key; only the
            // target screen differs.
            putParcelable("METER", meter)
        }
        (requireActivity() as MainActivity).showScreen(
            PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_METER_HISTORY,
            bundle
        )
    }

    private fun onEnterNewValueScreen(meter: MeterInfo) {
        val bundle = Bundle().apply {
            putParcelable("METER", meter)
        }
        (requireActivity() as MainActivity).showScreen(
            PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_METER_INPUT_NEW_VALUE,
            bundle
        )
    }

    private fun showIconMessageWithTitle(messageWithTitle: MessageWithTitle) {
        // Shows the view model's title and message through the base class's showIconMessage.
        showIconMessage(
            messageWithTitle.title,
            messageWithTitle.message,
            1201
        )
    }

    private fun onEditMeterName(configurationItem: ConfigurationItem) {
        val bundle = Bundle().apply {
            // The edit-name screen receives the whole configuration item, not a single meter.
            putParcelable("CURRENT_CONFIGURATION_ITEM", configurationItem)
        }
        (requireActivity() as MainActivity).showScreen(
            PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_METER_CHANGE_NAME,
            bundle
        )
    }

    override fun onOkDialogClicked(configurationItem: ConfigurationItem?, requestCode: Int) {
        // A null item is ignored, and requestCode is not used, so every OK click with an item
        // triggers the same reload.
        configurationItem?.run {
            adapter.refresh()
            viewModel.updateSelectedConfigurationItem(configurationItem)
        }
    }

    /**
     * ARG_ENTITY_ID is read in initViews and written by setInfo; METER_NEW_VALUE_ENTERED serves as
     * both the fragment-result key and the boolean key inside that result bundle.
     */
    companion object {
        const val ARG_ENTITY_ID = "CountersFragment.ARG_ENTITY_ID"
        const val METER_NEW_VALUE_ENTERED = "METER_NEW_VALUE_ENTERED"
    }
}
