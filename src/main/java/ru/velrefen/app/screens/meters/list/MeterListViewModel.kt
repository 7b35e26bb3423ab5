/*
 * Drives a meter list screen. On creation it fetches the user and then, for a verified user or
 * after a user-info error, the address list. It picks a selected address and loads all of that
 * address's meters to count, per meter type, how many await a new value. It then loads the meters
 * filtered by the current type. Lasting state is published through LiveData, and one-shot
 * navigation and messages through SingleLiveEvent. The selected address and current type are
 * shared by every request and decide what each meter call asks for.
 */
package ru.velrefen.app.screens.meters.list

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.CounterModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.CounterModelOperations
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.MessageWithTitle
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterTypeListItem
import ru.velrefen.modern.helpers.DatesHelper

class MeterListViewModel : BaseViewModel() {
    /**
     * -1 means no pushed address is pending. A match in initSelectedAddressFromPush resets it to
     * -1, so a pushed address is applied at most once.
     */
    private var configurationItemIdFromPush: Long = -1
    private val configurationItemList: MutableList<ConfigurationItem> = mutableListOf()
    var selectedConfigurationItem: ConfigurationItem? = null
        private set
    private val meterAllList: MutableList<MeterInfo> = mutableListOf()
    private val meterCurrentList: MutableList<MeterInfo> = mutableListOf()
    private val meterTypeList: MutableList<MeterTypeListItem> = mutableListOf()
    /**
     * Set to the first type in createMeterTypeList. Its types are the filter that refreshMeterList
     * passes to loadMeters.
     */
    private var currentMeterType: MeterTypeListItem? = null

    val userVerified = SingleLiveEvent<Boolean>()
    private val emptyConfigurationItemList = SingleLiveEvent<Boolean>()
    val showConfigurationItemList = SingleLiveEvent<List<ConfigurationItem>>()
    val onHistoryScreen = SingleLiveEvent<MeterInfo>()
    val onEnterNewValueScreen = SingleLiveEvent<MeterInfo>()
    val onEditMeterNameScreen = SingleLiveEvent<ConfigurationItem>()
    val showIconMessageWithTitle = SingleLiveEvent<MessageWithTitle>()

    private val _emptyAllMeterList = MutableLiveData<Boolean>()
    val emptyAllMeterList: LiveData<Boolean> = _emptyAllMeterList

    private val _showSelectedConfigurationItem = MutableLiveData<ConfigurationItem>()
    val showSelectedConfigurationItem: LiveData<ConfigurationItem> = _showSelectedConfigurationItem

    private val _showMeterList = MutableLiveData<List<MeterInfo>>()
    val showMeterList: LiveData<List<MeterInfo>> = _showMeterList

    private val _initMeterTypeList = MutableLiveData<List<MeterTypeListItem>>()
    val initMeterTypeList: LiveData<List<MeterTypeListItem>> = _initMeterTypeList

    private val _showCountExpectNewValue = MutableLiveData<List<MeterTypeListItem>>()
    val showCountExpectNewValue: LiveData<List<MeterTypeListItem>> = _showCountExpectNewValue

    private val metersModel: CounterModelOperations by lazy { CounterModel() }
    private val resources: Resources by lazy { App.instance.resources }

    /**
     * createMeterTypeList must run first so currentMeterType is set before any async callback
     * reaches refreshMeterList.
     */
    init {
        createMeterTypeList()
        loadUserInfo()
    }

    /**
     * 0 is ignored and leaves any pending id unchanged. A negative value is stored but never
     * matches, because initSelectedAddressFromPush requires an id of at least 0. The pushed id
     * takes effect only if this runs before the address list callback.
     */
    fun init(configurationItemIdFromPush: Long) {
        if (configurationItemIdFromPush != 0L) {
            this.configurationItemIdFromPush = configurationItemIdFromPush
        }
    }

    private fun createMeterTypeList() {
        meterTypeList.clear()
        meterTypeList.addAll(MeterTypeListItem.meterTypeList)
        // Throws if MeterTypeListItem.meterTypeList is empty.
        currentMeterType = meterTypeList[0]
    }

    private fun loadUserInfo() {
        // A verified user gets true posted and addresses loaded. An unverified or null user gets
        // false posted and nothing more is loaded. An error is handled and addresses are still
        // loaded.
        UserModel().getUserInfo({ (user, _) ->
            val isVerified = user?.isVerified == true
            if (isVerified) {
                userVerified.postValue(user?.isVerified ?: true)
                loadConfigurationItemList()
                updateProperties()
            } else {
                userVerified.postValue(user?.isVerified ?: false)
            }
        }, { error ->
            handleError(error, true)
            loadConfigurationItemList()
            updateProperties()
        })
    }

    private fun loadConfigurationItemList() {
        isLoading(true)
        // Each success replaces the cached address list rather than appending to it.
        metersModel.getConfigurationItemList({
            configurationItemList.clear()
            configurationItemList.addAll(it.items)
            // The stored base address is used only when nothing is selected yet. If none is
            // stored or no item matches it, the first address is selected.
            if (selectedConfigurationItem == null && configurationItemList.isNotEmpty()) {
                // The stored id is a string. For example, "42" selects the item with id 42. A null
                // or non-numeric value gives null from toLongOrNull, so the first item is chosen.
                val userBaseConfigurationItemId = LocalRepository.getInstance().userBaseConfigurationItemId
                selectedConfigurationItem = it.items.find { configurationItem ->
                    configurationItem.id == userBaseConfigurationItemId?.toLongOrNull()
                } ?: it.items.first()
            }
            // Runs before loadMeterAllList so a pushed address overrides the stored choice before
            // meters are requested. With an empty list the meter request still runs, using id 0 if
            // nothing was selected before.
            onAddressesLoaded(configurationItemList)
            loadMeterAllList()
            isLoading(false)
        }, { error ->
            handleError(error)
        })
    }

    private fun onAddressesLoaded(configurationItemList: List<ConfigurationItem>) {
        if (configurationItemList.isEmpty()) {
            emptyConfigurationItemList.postValue(true)
        } else {
            initSelectedAddressFromPush()
            showAddress()
            initMeterTypeList()
        }
    }

    private fun initSelectedAddressFromPush() {
        configurationItemList.forEach {
            // Only an id of 0 or more that equals an item's id replaces the current selection.
            if (configurationItemIdFromPush >= 0 && it.id == configurationItemIdFromPush) {
                selectedConfigurationItem = it
                configurationItemIdFromPush = -1
            }
        }
    }

    private fun showAddress() {
        selectedConfigurationItem?.let {
            _showSelectedConfigurationItem.postValue(it)
        }
    }

    private fun initMeterTypeList() {
        _initMeterTypeList.postValue(meterTypeList)
    }

    /**
     * An empty type list means no filter. With no selected address, id 0 is sent.
     */
    private fun loadMeters(meterType: List<String> = listOf()) {
        metersModel.getMeters(selectedConfigurationItem?.id ?: 0,
                meterType,
                {
                    onMetersLoaded(it.filterNotNull())
                    isLoading(false)
                },
                { error -> handleError(error) }
        )
    }

    private fun onMetersLoaded(meterInfo: List<MeterInfo>) {
        meterCurrentList.clear()
        meterCurrentList.addAll(meterInfo)
        _showMeterList.postValue(meterCurrentList)
    }

    /**
     * Items with id 0 are skipped and keep the 0 set by loadMeterAllList. Only types[0] is
     * compared with the meter's key. A null sent flag counts as not sent. Example: three meters
     * share the key; one is already sent and one cannot send, so the count is 1.
     */
    private fun initCountExpectNewValue() {
        meterTypeList.forEach { meterType ->
            if (meterType.id != 0) {
                meterType.countExpectNewValue = meterAllList.count {
                    it.meter.meterType.key == meterType.types[0] &&
                            it.valueSendInfo.isAbleToSendMeterValues &&
                            it.valueSendInfo.isValueSentForCurrentPeriod != true
                }
            }
        }
        _showCountExpectNewValue.postValue(meterTypeList)
    }

    private fun updateProperties() {}

    fun showConfigurationItemList() {
        showConfigurationItemList.postValue(configurationItemList)
    }

    /**
     * Reloading all meters also recomputes the counts and then refreshes the filtered list.
     */
    fun updateSelectedConfigurationItem(configurationItem: ConfigurationItem){
        this.selectedConfigurationItem = configurationItem
        _showSelectedConfigurationItem.postValue(configurationItem)
        loadMeterAllList()
    }

    /**
     * Always requests with an empty type list, so the counts cover every meter of the address.
     */
    private fun loadMeterAllList() {
        isLoading(true)
        metersModel.getMeters(selectedConfigurationItem?.id ?: 0,
                listOf(),  //пустой лист
                {
                    // On an empty result, meterAllList, the counts and the filtered list keep
                    // their previous contents.
                    if (it.isEmpty()) {
                        _emptyAllMeterList.postValue(true)
                        isLoading(false)
                    } else {
                        _emptyAllMeterList.postValue(false)
                        meterAllList.clear()
                        meterAllList.addAll(it.filterNotNull())
                        // Clears the old counts first, since initCountExpectNewValue does not
                        // assign types whose id is 0.
                        meterTypeList.forEach { it.countExpectNewValue = 0 }  //сброс
                        initCountExpectNewValue()
                        refreshMeterList()
                    }
                },
                { refreshMeterList() }
        )
    }

    fun selectedNewMeterType(meterType: MeterTypeListItem) {
        currentMeterType = meterType
        refreshMeterList()
    }

    /**
     * A null current type falls back to loading without a filter.
     */
    fun refreshMeterList() {
        if (currentMeterType != null) {
            loadMeters(currentMeterType!!.types)
        } else {
            loadMeters()
        }
    }

    fun onHistoryScreen(meter: MeterInfo) {
        // Mutates the passed meter so the history screen receives the address along with it.
        meter.meter.configurationItem = selectedConfigurationItem
        onHistoryScreen.postValue(meter)
    }

    fun onEnterNewValueScreen(meter: MeterInfo) {
        // Entry is blocked only when the date is outside the allowed period and the repository's
        // isMoe flag is set. In that case a titled message is shown instead of navigating. The
        // message uses the period bounds and the month after the indication date; a null date
        // gives null arguments.
        if (!meter.valueSendInfo.isInAllowedPeriod && LocalRepository.getInstance().isMoe) {
            val title = resources.getString(R.string.counter_screen_title_status_finished)
            val formattedFullNextMonth = DatesHelper.getFormattedFullNextMonth(meter.valueSendInfo.meterIndicationDate?.toDate)
            val message = resources.getString(
                    R.string.counter_screen_status_finished,
                    meter.valueSendInfo.meterIndicationDate?.from,
                    meter.valueSendInfo.meterIndicationDate?.to,
                    formattedFullNextMonth
            )
            showIconMessageWithTitle.postValue(MessageWithTitle(title, message))
        } else {
            onEnterNewValueScreen.postValue(meter)
        }
    }

    fun onEditMeterName() {
        onEditMeterNameScreen.postValue(selectedConfigurationItem)
    }

    /**
     * With no argument it reads currentMeterType, and the !! throws if that is null. It returns
     * the count stored by the last initCountExpectNewValue run, or the reset value of 0.
     */
    fun getCountExpectationNewValue(meterType: MeterTypeListItem? = null): Int {
        val mT = meterType ?: currentMeterType!!
        return mT.countExpectNewValue
    }
}
