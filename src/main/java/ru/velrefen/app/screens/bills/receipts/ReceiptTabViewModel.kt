/*
 * Keeps the configuration item and payment type name passed to init, then loads receipts for that
 * account and type through PaymentModel. It publishes on initPagerAdapter whether any receipts
 * came back, and publishes false when the load fails.
 */
package ru.velrefen.app.screens.bills.receipts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo

class ReceiptTabViewModel : BaseViewModel() {

    private var configurationItem: ConfigurationItem? = null
    private var paymentTypeName: String = PaymentInfo.Type.UTILITIES.name

    /**
     * Throws NullPointerException if read before init, or after init was given a null
     * configuration item.
     */
    val currentConfigurationItem: ConfigurationItem
        get() = configurationItem!!

    val paymentType: PaymentInfo.Type?
        get() = try {
            // valueOf throws for a name matching no constant, and the catch then returns
            // UTILITIES, so this getter never yields null.
            PaymentInfo.Type.valueOf(paymentTypeName)
        } catch (e: Exception) {
            PaymentInfo.Type.UTILITIES
        }

    private val _initPagerAdapter = MutableLiveData<Boolean>()
    val initPagerAdapter: LiveData<Boolean>
        get() = _initPagerAdapter


    fun init(configurationItem: ConfigurationItem?, paymentType: String?) {
        this.configurationItem = configurationItem
        // A null type name falls back to UTILITIES, so loadReceiptList always sends a non-null
        // name.
        this.paymentTypeName = paymentType ?: PaymentInfo.Type.UTILITIES.name

        loadReceiptList()
    }

    private fun loadReceiptList() {
        val paymentModel = PaymentModel()
        // A missing account becomes id 0L. postValue is used because the callbacks may run off the
        // main thread.
        paymentModel.loadReceipts(
            configurationItem?.personalAccount?.id ?: 0L,
            paymentTypeName,
            0,
            6,
            { receipt, _ ->
                _initPagerAdapter.postValue(receipt.isNotEmpty())
            },
            { _ ->
                _initPagerAdapter.postValue(false)
            }
        )
    }
}
