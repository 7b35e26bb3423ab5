/*
 * Shows a dialog where the user picks one configuration item from a list of radio buttons and
 * hands the choice back to whoever opened it. The companion's open functions build the dialog with
 * newInstance, which puts the item list, the currently selected item and a request code into the
 * arguments bundle. onCreateView reads the current item first, then builds one radio button per
 * item and checks the one whose id matches. OK sends the selection to OkDialogClickListener on the
 * parent fragment or the activity, and Cancel closes the dialog without calling back.
 */
package ru.velrefen.app.screens.meters.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import ru.velrefen.R
import ru.velrefen.databinding.DialogMeterSelectingAddressBinding
import ru.velrefen.domain.models.ConfigurationItem

/**
 * The radio buttons and the OK and Cancel handlers share newSelectingConfigurationItem: checking a
 * button writes it, and OK reads it.
 */
class AddressSelectingDialog : DialogFragment() {
    private lateinit var binding: DialogMeterSelectingAddressBinding
    private val configurationItemList: List<ConfigurationItem> by lazy {
        // If the arguments have no list, this is empty, so the radio group stays empty.
        requireArguments().getParcelableArrayList(ARG_CONFIGURATION_ITEM_LIST) ?: arrayListOf()
    }
    private var newSelectingConfigurationItem: ConfigurationItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogMeterSelectingAddressBinding.inflate(inflater, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // This must be read before the buttons are built, because createRadioButton compares each
        // item's id with it. If the user presses OK without touching the list, the item passed in
        // is returned unchanged.
        newSelectingConfigurationItem =
            requireArguments().getParcelable(ARG_CURRENT_CONFIGURATION_ITEM)

        // Clears any children the layout declares so that only the generated buttons remain.
        binding.radioGroupAddressList.removeAllViews()
        configurationItemList.forEach { configurationItem ->
            binding.radioGroupAddressList.addView(createRadioButton(configurationItem))
        }

        binding.buttonCancel.setOnClickListener { dismiss() }
        binding.buttonOk.setOnClickListener {
            selectedAddress()
            dismiss()
        }
        return binding.root
    }

    private fun createRadioButton(configurationItem: ConfigurationItem): RadioButton {
        val radioButton = layoutInflater.inflate(
            R.layout.view_meter_address_item,
            binding.radioGroupAddressList,
            false
        ) as RadioButton
        radioButton.text = configurationItem.name
        // RadioGroup tracks the checked button by view id, so each inflated button needs its own
        // distinct id.
        radioButton.id = View.generateViewId()
        radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                newSelectingConfigurationItem = configurationItem
            }
        }
        // The matching button is clicked before it is added to the group, so it starts out
        // checked. Its listener then writes the same item back.
        newSelectingConfigurationItem?.let {
            if (configurationItem.id == it.id) {
                radioButton.performClick()
            }
        }
        return radioButton
    }

    /**
     * parentFragment wins over activity. If a parent fragment exists but does not implement the
     * listener, nothing is called and the activity is not asked.
     */
    private fun selectedAddress() {
        when {
            parentFragment != null -> {
                if (parentFragment is OkDialogClickListener) {
                    (parentFragment as OkDialogClickListener).onOkDialogClicked(
                        newSelectingConfigurationItem,
                        requireArguments().getInt(ARG_REQUEST_CODE)
                    )
                }
            }
            activity != null -> {
                if (activity is OkDialogClickListener) {
                    (activity as OkDialogClickListener).onOkDialogClicked(
                        newSelectingConfigurationItem,
                        requireArguments().getInt(ARG_REQUEST_CODE)
                    )
                }
            }
        }
    }

    interface OkDialogClickListener {
        fun onOkDialogClicked(
            configurationItem: ConfigurationItem?,
            requestCode: Int
        )
    }

    companion object {
        const val TAG = "AddressDialog.class"
        const val ARG_CONFIGURATION_ITEM_LIST = "ARG_CONFIGURATION_ITEM_LIST"
        const val ARG_CURRENT_CONFIGURATION_ITEM = "ARG_CURRENT_CONFIGURATION_ITEM"
        const val ARG_REQUEST_CODE = "ARG_REQUEST_CODE"

        /**
         * The activity's supportFragmentManager leaves parentFragment null, so the callback goes
         * to the activity.
         */
        fun open(
            activity: AppCompatActivity,
            configurationItemList: List<ConfigurationItem>,
            currentConfigurationItem: ConfigurationItem,
            requestCode: Int
        ) {
            newInstance(configurationItemList, currentConfigurationItem, requestCode)
                .show(activity.supportFragmentManager, TAG)
        }

        /**
         * Through childFragmentManager this fragment becomes parentFragment, so it receives the
         * callback.
         */
        fun open(
            fragment: Fragment,
            configurationItemList: List<ConfigurationItem>,
            currentConfigurationItem: ConfigurationItem,
            requestCode: Int
        ) {
            newInstance(configurationItemList, currentConfigurationItem, requestCode)
                .show(fragment.childFragmentManager, TAG)
        }

        /**
         * Keeping the data in arguments lets the dialog rebuild its list after recreation. The
         * list is copied into an ArrayList because putParcelableArrayList accepts only that type.
         */
        protected fun newInstance(
            configurationItemList: List<ConfigurationItem>,
            currentConfigurationItem: ConfigurationItem,
            requestCode: Int
        ): AddressSelectingDialog {
            val fragment = AddressSelectingDialog()
            val args = Bundle()
            args.putParcelableArrayList(
                ARG_CONFIGURATION_ITEM_LIST,
                ArrayList(configurationItemList)
            )
            args.putParcelable(ARG_CURRENT_CONFIGURATION_ITEM, currentConfigurationItem)
            args.putInt(ARG_REQUEST_CODE, requestCode)
            fragment.arguments = args
            return fragment
        }
    }
}
