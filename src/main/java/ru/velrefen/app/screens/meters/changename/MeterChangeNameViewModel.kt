/*
 * Holds the state of the renaming screen: the current address, the loaded address list and the
 * meters of the current address. init calls loadConfigurationItemList, whose success callback
 * picks an address, posts it and calls loadMeters, and onMetersLoaded then posts the meters.
 * CounterModel delivers its results through callbacks, and results are published with postValue.
 * changeMeterName copies a new name into meterList and writes the renamed meters to shared
 * preferences.
 */
package ru.velrefen.app.screens.meters.changename

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.SharedPreferencesHelper
import ru.velrefen.data.models.CounterModel
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.meters.Meter
import ru.velrefen.domain.models.meters.MeterInfo

class MeterChangeNameViewModel : BaseViewModel() {

    /**
     * Reading this before it is set throws. The loading code checks isInitialized first.
     */
    lateinit var currentConfigurationItem: ConfigurationItem
        private set
    private val configurationItemList = mutableListOf<ConfigurationItem>()
    val showConfigurationItemList = SingleLiveEvent<List<ConfigurationItem>>()
    private val _showMeterList = MutableLiveData<List<Meter>>()
    val showMeterHistory: LiveData<List<Meter>> = _showMeterList
    private val _showCurrentConfigurationItem = MutableLiveData<ConfigurationItem>()
    val showCurrentConfigurationItem: LiveData<ConfigurationItem> = _showCurrentConfigurationItem

    private val meterList = mutableListOf<Meter>()

    fun init(configurationItem: ConfigurationItem?) {
        // A null argument keeps any address already set, so the loaded list decides the address
        // only when none is set.
        configurationItem?.let { currentConfigurationItem = it }
        loadConfigurationItemList()
    }

    private fun loadConfigurationItemList() {
        isLoading(true)
        val counterModel = CounterModel()
        counterModel.getConfigurationItemList({ list ->
            configurationItemList.clear()
            configurationItemList.addAll(list.items)
            // An address passed to init takes precedence over the first loaded one. If none was
            // passed and the list is empty, no address or meters are shown.
            if (!::currentConfigurationItem.isInitialized && configurationItemList.isNotEmpty()) {
                currentConfigurationItem = configurationItemList[0]
            }
            if (::currentConfigurationItem.isInitialized) {
                _showCurrentConfigurationItem.postValue(currentConfigurationItem)
                loadMeters()
            }
            isLoading(false)
        }) { handleError(it) }
    }

    /**
     * Both callers use the default empty type list.
     */
    private fun loadMeters(meterType: List<String> = ArrayList()) {
        val counterModel = CounterModel()
        counterModel.getMeters(
            currentConfigurationItem.id,
            meterType,
            { onMetersLoaded(it.filterNotNull()) },
            { handleError(it) }
        )
    }

    private fun onMetersLoaded(meterInfoList: List<MeterInfo>) {
        // meterList holds only the current address's meters. changeMeterName relies on this to
        // tell them apart from the names saved for other addresses.
        meterList.clear()
        for (meterInfo in meterInfoList) {
            meterList.add(meterInfo.meter)
        }
        _showMeterList.postValue(meterList)
    }

    fun updateSelectedConfigurationItem(configurationItem: ConfigurationItem) {
        currentConfigurationItem = configurationItem
        _showCurrentConfigurationItem.postValue(currentConfigurationItem)
        loadMeters()
    }

    fun changeMeterName(meter: Meter) {
        // A null changedName stores nothing.
        if (meter.changedName != null) {
            for (oldMeter in meterList) {
                // Every entry with the same id gets the new name. For example, renaming meter 5 to
                // "Kitchen" sets changedName on meter 5 in meterList.
                if (oldMeter.id == meter.id) {
                    oldMeter.changedName = meter.changedName
                }
            }
            // The whole list is stored under this key, including meters whose name did not change,
            // together with the names saved earlier for the meters of the other addresses.
            val otherAddressesMeters = SharedPreferencesHelper.getMeterNewNameList().filter { saved -> meterList.none { it.id == saved.id } }
            SharedPreferencesHelper.setList("meterListWithNewName", otherAddressesMeters + meterList)
        }
    }

    fun showConfigurationItemList() {
        // Before the first load succeeds, this posts an empty list.
        showConfigurationItemList.postValue(configurationItemList)
    }
}
