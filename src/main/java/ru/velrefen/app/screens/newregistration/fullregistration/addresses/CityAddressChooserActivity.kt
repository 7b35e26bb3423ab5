/*
 * Lets the user pick a city, or a street within a city passed in the launching intent, and returns
 * the pick as an activity result. getIntent carries the optional city. onCreate hands it to the
 * view model's init, which fixes the mode and loads a first list. Each change of the search text
 * goes to getLocality. The city or street lists come back as names for the adapter, and a tap on a
 * row calls setResult, which returns the name with the mode flag and finishes.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.Serializable
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.databinding.ActivityCityAddressChooserBinding

class CityAddressChooserActivity : BaseActivity() {

    private lateinit var localityAdapter: LocalitySelectAdapter

    //region variables
    private lateinit var binding: ActivityCityAddressChooserBinding
    //endregion

    //region properties
    override val viewModel: CityAddressChooserViewModel by viewModels()
    //endregion

    //region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. A missing extra gives null, which the view model treats as
        // city mode.
        setViewModelData()
    }

    override fun setContentView() {
        binding = ActivityCityAddressChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        binding.searchView.setOnSearchClickListener {
            binding.btnBack.visibility = View.GONE
            binding.toolbarTitle.visibility = View.GONE
        }
        // Returning false keeps SearchView's default close handling while the back button and
        // title come back.
        binding.searchView.setOnCloseListener {
            binding.btnBack.visibility = View.VISIBLE
            binding.toolbarTitle.visibility = View.VISIBLE
            false
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting adds nothing, since a request already follows each text change.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change is forwarded, and the view model debounces it, so only the last
                // text within its delay triggers a request.
                viewModel.getLocality(newText)
                return true
            }
        })

        initLocalityList()
    }

    override fun subscribeToViewModel() {
        viewModel.isCityChooser.observe(this) {
            if (it) binding.toolbarTitle.text =
                getString(R.string.select_city) else binding.toolbarTitle.text =
                getString(R.string.select_address)
        }

        viewModel.citiesList.observe(this) {
            // Both lists fill the same adapter with plain names. Only one is loaded for a given
            // screen, because selectedCity is fixed in init.
            localityAdapter.setItems(it.map { city -> city.name })
            localityAdapter.notifyDataSetChanged()
        }

        viewModel.addressesList.observe(this) {
            localityAdapter.setItems(it.map { address -> address.name })
            localityAdapter.notifyDataSetChanged()
        }
    }
    //endregion

    //region private methods
    private fun initLocalityList() {
        binding.cityAddressList.layoutManager = LinearLayoutManager(this)
        // init sets isCityChooser with postValue, so the value can still be null here. Null counts
        // as CITY, and only an explicit false selects ADDRESS.
        val fieldType =
            if (viewModel.isCityChooser.value != false) LocalitySelectAdapter.FieldTypes.CITY else LocalitySelectAdapter.FieldTypes.ADDRESS
        val onLocalityClickedListener = object :
            LocalitySelectorViewHolder.OnLocalityClickedListener {
            override fun onLocalityClicked(selectedLocality: String) {
                setResult(selectedLocality)
            }
        }
        localityAdapter =
            LocalitySelectAdapter(layoutInflater, fieldType, onLocalityClickedListener).also {
                binding.cityAddressList.adapter = it
            }
    }

    private fun setViewModelData() {
        val city = intent.getStringExtra(SELECTED_CITY)
        viewModel.init(city)
    }

    private fun setResult(selectedLocality: String) {
        val intent = Intent().apply {
            // The mode flag goes out as a nullable Boolean, so the caller can tell a city from a
            // street stored under the same LOCALITY_NAME key.
            putExtra(IS_CITY_LOCALITY_TYPE, viewModel.isCityChooser.value as Serializable?)
            putExtra(LOCALITY_NAME, selectedLocality)
        }
        setResult(RESULT_OK, intent)
        finish()
    }
    //endregion

    companion object {
        const val SELECTED_CITY = "selected_city"
        const val IS_CITY_LOCALITY_TYPE = "is_city_locality_type"
        const val LOCALITY_NAME = "locality_name"

        @JvmStatic
        fun getIntent(context: Context, selectedCity: String?): Intent {
            return Intent(context, CityAddressChooserActivity::class.java).apply {
                putExtra(SELECTED_CITY, selectedCity)
            }
        }
    }
}
