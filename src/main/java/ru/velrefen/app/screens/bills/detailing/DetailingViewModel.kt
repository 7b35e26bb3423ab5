/*
 * Keeps a paged operation history for one account and payment type. init and
 * refreshOperationHistory reset the list to the configuration item header and page 0, then
 * loadOperationHistory asks PaymentModel for a page, appends the result and publishes the whole
 * list through showOperationList. A generation counter drops answers to requests made before the
 * latest reset. A pay-debt tap stores the debt and emits the configuration item once, and
 * paymentInfo reads that stored debt. init must run before refresh, loadMore or autoPayment,
 * because they dereference the configuration item with !!.
 */
package ru.velrefen.app.screens.bills.detailing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo

class DetailingViewModel : BaseViewModel() {

    private val _showOperationList = MutableLiveData<List<Any>>()
    val showOperationList:LiveData<List<Any>>
        get() = _showOperationList

    private var currentConfigurationItem: ConfigurationItem? = null
    private var currentItemDebt: Double = 0.0
    /**
     * Zero-based page index sent with the next request. It moves forward only while the server
     * reports more pages.
     */
    private var currentPageList:Int = 0

    val onSinglePaymentDetails:SingleLiveEvent<ConfigurationItem> = SingleLiveEvent()

    /**
     * Raw name matched against PaymentInfo.Type constants. It is empty when init receives null.
     */
    var paymentType: String = ""
        private set

    // Configuration item header followed by all loaded pages of operations
    private val operationList: MutableList<Any> = mutableListOf()

    /**
     * Last value reported by the server. It stays true until the first page arrives.
     */
    private var canLoadMore = true
    /**
     * Increased on every reset so that callbacks can tell whether they belong to the current list.
     */
    private var requestGeneration = 0
    fun init(configurationItem: ConfigurationItem?, paymentType: String?) {
        this.currentConfigurationItem = configurationItem
        this.paymentType = paymentType ?: ""
        operationList.clear()
        currentPageList = 0
        requestGeneration++
        configurationItem?.let {
            operationList.add(it)
        }
        loadOperationHistory()
    }

    private fun loadOperationHistory() {
        // Example: init raises the generation to 1 and a request captures 1. If refresh then
        // raises it to 2, the late answer tagged 1 is ignored, so old rows never join the fresh
        // list.
        val generation = requestGeneration
        // A missing personal account sends id 0L.
        PaymentModel().loadOperationHistory(
                currentConfigurationItem!!.personalAccount?.id ?: 0L,
                paymentType,
                currentPageList,
                lambda@{ paymentList, canLoadMore ->
                    if (generation != requestGeneration) return@lambda
                    this.canLoadMore = canLoadMore
                    if(canLoadMore){
                        currentPageList ++
                    }
                    operationList.addAll(paymentList)
                    // The same mutable list instance is posted each time, now holding the header
                    // and every page loaded so far.
                    _showOperationList.postValue(operationList)
                }) { error ->
            handleError(error)
        }
    }
    fun refreshOperationHistory(){
        operationList.clear()
        operationList.add(currentConfigurationItem!!)
        currentPageList = 0
        requestGeneration++
        loadOperationHistory()
    }

    fun canLoadMore(): Boolean {
        return canLoadMore
    }

    /**
     * Requests the page at currentPageList. It does not itself consult canLoadMore.
     */
    fun loadMore(){
        loadOperationHistory()
    }

    fun onPayDebt(debt: Double) {
        this.currentItemDebt = debt
        onSinglePaymentDetails.postValue(this.currentConfigurationItem)
    }

    val paymentInfo: PaymentInfo
        get() {
            val paymentInfo = PaymentInfo()
            // valueOf throws for an empty or unknown name, so such types fall back to UTILITIES.
            val type = try{
                PaymentInfo.Type.valueOf(paymentType)
            }catch (e: Exception){
                PaymentInfo.Type.UTILITIES
            }
            paymentInfo.serviceType = type
            paymentInfo.setBalance(currentItemDebt)
            return paymentInfo
        }

    val autoPayment: AutoPayment?
        get() {
            val type = try {
                PaymentInfo.Type.valueOf(paymentType)
            } catch (e: Exception) {
                PaymentInfo.Type.UTILITIES
            }
            return currentConfigurationItem!!.personalAccount?.getAutoPayment(type )
        }

    /**
     * Yields 0 when paymentType names no PaymentInfo.Type constant.
     */
    val paymentTypeRes: Int
        get() {
            var res = 0
            try {
                res = PaymentInfo.Type.valueOf(paymentType).descriptionResId
            }catch (ignore: Exception){}
            return res
        }
}
