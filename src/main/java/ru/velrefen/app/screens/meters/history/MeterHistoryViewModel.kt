/*
 * Loads a meter's reading history page by page and publishes a flat list that mixes YearSeparator
 * headers with MeterValue rows. init and refreshMeterHistory bump a generation counter and clear
 * the list before loading, while loadMore fetches the next page on top of what is already held.
 * Each answer is merged into an insertion-ordered set, and then the whole list is posted.
 */
package ru.velrefen.app.screens.meters.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.domain.models.adapter_items.YearSeparator
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterUnit
import ru.velrefen.domain.models.meters.MeterValue
import ru.velrefen.data.models.CounterModel
import ru.velrefen.modern.helpers.DatesHelper

class MeterHistoryViewModel : BaseViewModel() {
    private var meterInfo: MeterInfo? = null
    private val _showMeterHistory = MutableLiveData<List<Any>>()
    val showMeterHistory: LiveData<List<Any>> = _showMeterHistory

    /**
     * Kotlin's mutableSetOf gives a LinkedHashSet, so items keep their arrival order and an equal
     * item is not stored twice.
     */
    private val meterHistoryList = mutableSetOf<Any>()

    private var requestGeneration = 0

    fun init(meterInfo: MeterInfo?) {
        this.meterInfo = meterInfo
        requestGeneration++
        meterHistoryList.clear()
        loadMeterHistory()
    }

    private fun loadMeterHistory() {
        val generation = requestGeneration
        // countMonth counts only MeterValue entries. With 72 readings held, the request asks for
        // page 72 / 36 = 2; with 40 held it asks for page 1 again, and the set keeps the repeats
        // out.
        val countMonth = countMonth()
        val model = CounterModel()
        // The next page number is derived from the number of values already loaded
        model.getCounterValues(
            meterInfo?.meter?.id ?: 0L,
            countMonth / LIST_LIMIT,
            LIST_LIMIT,
            { meterValueList, _ ->
                // A late answer to a request made before a reset is dropped.
                if (generation != requestGeneration) return@getCounterValues
                addYearToMeterHistory(meterValueList.results.filterNotNull())
                _showMeterHistory.postValue(meterHistoryList.toList())
            }
        ) {
            handleError(it)
        }
    }

    /**
     * Adds a separator for the first item's year, then another only when the year text changes
     * (ignoring case) and no equal separator is held yet. Readings already in the set are skipped.
     */
    private fun addYearToMeterHistory(list: List<MeterValue>) {
        if (list.isNotEmpty()) {
            var savedYear = DatesHelper.getFormattedYear(list.first().receivedDateObject)
            meterHistoryList.add(YearSeparator(savedYear))
            list.forEach {
                val year = DatesHelper.getFormattedYear(it.receivedDateObject)
                if (!savedYear.equals(year, true)) {
                    if (!existYearSeparator(YearSeparator(year))) {
                        meterHistoryList.add(YearSeparator(year))
                    }
                    savedYear = year
                }
                if (!meterHistoryList.contains(it)) {
                    meterHistoryList.add(it)
                }
            }
        }
    }

    private fun countMonth() = meterHistoryList.count { it is MeterValue }

    private fun existYearSeparator(yearSeparator: YearSeparator) =
        meterHistoryList.any { it is YearSeparator && it == yearSeparator }

    fun refreshMeterHistory() {
        requestGeneration++
        meterHistoryList.clear()
        loadMeterHistory()
    }

    fun loadMore() {
        loadMeterHistory()
    }

    fun getMeterUnit(): MeterUnit? {
        return meterInfo?.meter?.meterUnit
    }

    private companion object {
        const val LIST_LIMIT = 36
    }
}
