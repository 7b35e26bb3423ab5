/*
 * Drives a payments screen for one personal account, with a paged payment history, an auto-payment
 * switch, tariffs, a detail breakdown and additional services. Subclasses supply the auto-payment,
 * balance and service type for a PersonalAccount. Construction starts the user-info and properties
 * loads. getItems returns a header row and appends each page's new payments to dataPaymentList,
 * which the view reads through getPaymentsItems. cachedAutoPayment is shared state, replaced by
 * the start/stop callbacks and by onPaymentResult, which clears the list and reloads from the
 * first page.
 */
package ru.velrefen.app.screens.payment

import java.util.Date
import ru.velrefen.App
import ru.velrefen.app.screens._base.controller.PaginationController
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.SharedPreferencesHelper
import ru.velrefen.data.models.AutoPaymentModel
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.data.models.PropertiesModel
import ru.velrefen.data.models.ServiceModel
import ru.velrefen.data.models.TariffsModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.AutoPaymentModelOperations
import ru.velrefen.domain.interactor.PaymentModelOperations
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.interactor.TariffModelOperations
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.AutoPaymentStartStopRequest
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.DetailPayment
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.PersonalAccount
import ru.velrefen.domain.models.Properties
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.Tariff
import ru.velrefen.domain.models.ToggleType
import ru.velrefen.domain.models.adapter_items.AddressPaymentInfo
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo
import ru.velrefen.domain.models.adapter_items.CalculateTariffService
import ru.velrefen.domain.models.adapter_items.DetailsServiceInfo
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo
import ru.velrefen.domain.models.adapter_items.NoPayments
import ru.velrefen.domain.models.user.UserInfo
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.modern.helpers.DatesHelper

abstract class PaymentsController<V : PaymentsViewOperations>(configurationItem: ConfigurationItem) :
        PaginationController<Payment, V>(),
        PaymentsControllerOperations<V> {
    /**
     * Set only by the loadProperties callback, so readers check isInitialized first.
     */
    private lateinit var properties: Properties
    /**
     * Set only by the loadUserInfo callback and stays null until it arrives.
     */
    private var userInfo: UserInfo? = null
    protected var paymentModel: PaymentModelOperations = PaymentModel()
    private var tariffModel: TariffModelOperations = TariffsModel()
    /**
     * The same list instance is handed to loadDetailsPayment and then to the view, so the model
     * and the view work on one list.
     */
    val dataDetailsPaymentList: MutableList<Any> = mutableListOf()
    /**
     * Read once when the controller is built, so later toggle changes do not reach an existing
     * controller; enableAutoPayment uses it to pick the widget path.
     */
    override val isMoePayment: Boolean = SharedPreferencesHelper.getToggleEnabled(ToggleType.PAYMENT_MOE)
    private val serviceModel: ServiceModelOperations = ServiceModel()
    private var autoPaymentModel: AutoPaymentModelOperations = AutoPaymentModel()

    /**
     * Mutable because onPaymentResult replaces its personalAccount with the one from the fresh
     * statistics.
     */
    protected var mConfigurationItem: ConfigurationItem = configurationItem
    /**
     * Initialized inside the abstract class, so the subclass's getAutoPayment runs before the
     * subclass's own fields are set and must not depend on them.
     */
    private var cachedAutoPayment = getAutoPayment(configurationItem.personalAccount)
    /**
     * Relies on mConfigurationItem being declared above it, since property initializers run in
     * declaration order; getServiceType and getBalance also run before subclass fields exist.
     */
    private val mPaymentInfo = PaymentInfo().also {
        it.serviceType = getServiceType()
        it.setBalance(getBalance(mConfigurationItem.personalAccount))
    }

    /**
     * Holds the payment rows across pages. The auto-payment row and the NoPayments row are added
     * only while it is empty, and onPaymentResult clears it to start over.
     */
    private val dataPaymentList: MutableList<Any> = mutableListOf()

    /**
     * Both loads begin at construction, possibly before a view is attached, which is why their
     * callbacks reach the view only through null-safe calls.
     */
    init {
        loadUserInfo()
        loadProperties()
    }

    abstract fun getAutoPayment(personalAccount: PersonalAccount?): AutoPayment?

    abstract fun getBalance(personalAccount: PersonalAccount?): Double

    abstract fun getServiceType(): PaymentInfo.Type

    private fun loadUserInfo() {
        UserModel().getUserInfo({ userInfo ->
            userInfo.apply {
                this@PaymentsController.userInfo = userInfo
                // The debtor message is shown only to verified users; a present user with a null
                // isVerified counts as not verified.
                if (this.user != null && this.user!!.isVerified == true) {
                    // Reached only for verified users; the dialog appears when debtorInfo is
                    // present and marks the user as a debtor.
                    if (this.debtorInfo != null && this.debtorInfo!!.isDebtor)
                    // Выводится диалоговое сообщение
                        view?.showMessageForDebtor()
                }
            }
        }, { e: ModelError -> handleError(e) })
    }

    private fun loadProperties() {
        // The visibility checks need these properties, so they run only once the load succeeds; on
        // failure properties stays uninitialized.
        PropertiesModel().getProperties({ properties: Properties ->
            this.properties = properties
            view?.checkVisibilityDetails(properties)
            view?.checkVisibilityTariff(properties)
        }, {
            handleError(it)
        })
    }

    /**
     * Does nothing while no view is attached, and skips reloadPages while a page is already
     * loading so that two loads do not overlap.
     */
    override fun refreshData() {
        if (isViewAttached) {
            view?.hideLoading()
            if (!isPageLoading) {
                reloadPages()
            }
        }
    }

    override fun isMoe(): Boolean = LocalRepository.getInstance().isMoe

    /**
     * Returns only the address header; payment rows go into dataPaymentList instead. For example,
     * with an auto-payment and a first page of ids 1 and 2, the list becomes AutoPaymentInfo, 1,
     * 2; a next page of ids 2 and 3 then adds only 3.
     */
    override fun getItems(payments: List<Payment>): MutableList<Any> {
        val result = mutableListOf<Any>(
            AddressPaymentInfo(
                configurationItem = mConfigurationItem,
                type = mPaymentInfo.serviceType,
                balance = mPaymentInfo.balance
            )
        )
        if (dataPaymentList.isEmpty()) {
            cachedAutoPayment?.let {
                dataPaymentList.add(
                    AutoPaymentInfo(
                        autoPayment = it,
                        personalAccount = mConfigurationItem.personalAccount
                    )
                )
            }

            if (payments.isEmpty()) {
                dataPaymentList.add(NoPayments(getServiceType()))
            }
        }

        if (payments.isNotEmpty()) {
            // New rows are checked by id only against payments already in the list, not against
            // each other within the incoming page.
            val oldDataPayment = dataPaymentList.filterIsInstance<Payment>()
            val oldDataMap = oldDataPayment.map { it.id to it }.toMap()

            val newPayments = mutableListOf<Any>().apply{
                this.addAll(payments.filter {!oldDataMap.containsKey(it.id)})
            }

            dataPaymentList.addAll(newPayments)

        }

        // Called on every page, including empty ones.
        view?.selectPaymentList()

        return result
    }

    override fun getPaymentsItems(): MutableList<Any> = dataPaymentList

    /**
     * With no cached auto-payment nothing happens. If it exists on the server, switching on starts
     * it and switching off asks for confirmation first, and the confirm click then calls
     * disableAutoPayment. If it does not exist, details open with a fresh AutoPayment whose status
     * is on, not the cached one.
     */
    override fun onAutoPaymentSwitched(isOn: Boolean) {
        cachedAutoPayment ?: return
        cachedAutoPayment?.let { autoPayment ->
            if (autoPayment.isExistsOnServer) {
                if (isOn) {
                    // Turn On Auto Payments
                    enableAutoPayment()
                } else {
                    // Turn off Auto Payments - need confirmation
                    if (isViewAttached) view?.showAutoPaymentCancelConfirmation()
                }
            } else {
                // Auto Payments are off and user wants to turn ON
                // Send him directly to payment details screen
                val payment = AutoPayment().apply {
                    status = AutoPayment.AUTO_PAYMENT_STATUS_ON
                }
                view?.showPaymentDetails(mPaymentInfo, mConfigurationItem, payment)
            }
        }
    }

    override fun onAutoPaymentCancelConfirmClicked() {
        disableAutoPayment()
    }

    /**
     * Exposes the enum constant's name.
     */
    override val paymentType get() = mPaymentInfo.serviceType.name

    override val configurationItem get() = mConfigurationItem

    override fun onPayClicked() {
        AnalyticsHelper.sendEvent(
            "Меню 'Финансы'-'Адреса'",
            "fin_addresses_by_ci: Нажата кнопка 'Оплатить'",
            App.getContext().getString(mPaymentInfo.serviceType.descriptionResId)
        )
        // Opens details with the current balance and the cached auto-payment, which may be null.
        view?.showPaymentDetails(mPaymentInfo, mConfigurationItem, cachedAutoPayment)
    }

    override fun repeatPayment(payment: Payment) {
        val info = PaymentInfo()
        info.serviceType = getServiceType()
        // The balance is the negated past sum, so a payment of 500 gives -500.
        info.balance = -payment.paymentSum
        view?.showPaymentDetails(info, mConfigurationItem, cachedAutoPayment)
    }

    override fun loadAvailableFastRequestServiceList() {
        // Skips the load when additional services are hidden, unless properties have arrived and
        // autoUtilitiesCheck is set; the isInitialized check avoids reading properties before
        // loadProperties has filled them in.
        if (LocalRepository.getInstance().isHideAdditionalServices && !(::properties.isInitialized && properties.autoUtilitiesCheck)) return
        serviceModel.getServicesForUtilities(
                { rootService: Service ->
                    onAvailableFastRequestServiceListLoad(rootService)
                },
                { e: ModelError ->
                    handleError(e, true, null)
                }
        )
    }

    /**
     * An empty leaf list leaves the view untouched.
     */
    private fun onAvailableFastRequestServiceListLoad(rootService: Service) {
        val services = getList(rootService)
        if (services.isEmpty()) {
            return
        }
        if (isViewAttached) {
            view?.hideLoadingDialog()
            view?.showAdditionalServices(services)
        }
    }

    // Collects the leaf services of the tree below rootService
    private fun getList(rootService: Service): MutableList<Service> {
        // Recurses depth-first and skips null children. For example, root A with a leaf B and a
        // child C holding D and E yields B, D, E; a root without children yields itself.
        val list: MutableList<Service> = ArrayList()
        if (rootService.getChildren().isNullOrEmpty()) {
            list.add(rootService)
        } else {
            rootService.getChildren()?.filterNotNull()?.forEach { list.addAll(getList(it)) }
        }
        return list
    }

    override fun onPaymentResult() {
        if (isViewAttached) view?.showLoadingDialog()
        // After a payment, this reloads the account statistics, then recomputes the auto-payment
        // and balance from the returned personalAccount before the list is rebuilt.
        paymentModel.loadPaymentStatistics(mConfigurationItem.id, { paymentStatistics ->
            if (isViewAttached) view?.hideLoadingDialog()
            val personalAccount = paymentStatistics.personalAccount
            mConfigurationItem.personalAccount = personalAccount
            cachedAutoPayment = getAutoPayment(personalAccount)
            mPaymentInfo.setBalance(getBalance(personalAccount))
            view?.clearPaymentItems()
            // Rebuilt from the first page, so the auto-payment row shows the refreshed state.
            dataPaymentList.clear()
            refreshData()
        }, {
            this.handleError(it)
        })
    }

    /**
     * The widget path needs personalAccount to be non-null. The request path needs
     * cachedAutoPayment to be non-null, runs only while a view is attached, and on error resets
     * the switch to the cached value.
     */
    private fun enableAutoPayment() {
        if (isMoePayment) {
            view?.showAutoPaymentWidget(cachedAutoPayment, mConfigurationItem.personalAccount!!.offerAutoPayUrl)
        } else {
            if (isViewAttached) {
                view?.showLoadingDialog()
                val request = AutoPaymentStartStopRequest(cachedAutoPayment!!.id, null)
                autoPaymentModel.start(
                    request,
                    ::onAutoPaymentStartStopSuccess
                ) { onAutoPaymentStartStopError(it, cachedAutoPayment) }
            }
        }
    }

    /**
     * Replaces the cache before the request and restores the previous value on error, so the view
     * goes back to the prior state. The argument must be non-null.
     */
    override fun setAutoPayment(autoPayment: AutoPayment?) {
        val previousAutoPayment = cachedAutoPayment
        cachedAutoPayment = autoPayment
        view?.showLoadingDialog()
        val request = AutoPaymentStartStopRequest(cachedAutoPayment!!.id, cachedAutoPayment?.email)
        autoPaymentModel.start(request, this::onAutoPaymentStartStopSuccess)
        {
            cachedAutoPayment = previousAutoPayment
            this.onAutoPaymentStartStopError(it, previousAutoPayment)
        }
    }

    /**
     * Stops by the cached id and email; any failure redraws the switch from the unchanged cache.
     */
    private fun disableAutoPayment() {
        if (isViewAttached) {
            view?.showLoadingDialog()
            val request = AutoPaymentStartStopRequest(cachedAutoPayment!!.id, cachedAutoPayment?.email)
            autoPaymentModel.stop(request, this::onAutoPaymentStartStopSuccess)
                { this.onAutoPaymentStartStopError(it, cachedAutoPayment) }
        }
    }

    /**
     * The server's returned AutoPayment becomes the new cache even when no view is attached; only
     * the UI update depends on attachment.
     */
    private fun onAutoPaymentStartStopSuccess(autoPayment: AutoPayment) {
        cachedAutoPayment = autoPayment
        if (isViewAttached) {
            view?.run {
                hideLoadingDialog()
                updateAutoPayment(autoPayment)
            }
        }
    }

    /**
     * Redraws the switch from the given auto-payment, so the toggle returns to that state after a
     * failure.
     */
    private fun onAutoPaymentStartStopError(responseError: ModelError?, autoPayment: AutoPayment?) {
        handleError(responseError)
        if (isViewAttached) view?.updateAutoPayment(autoPayment)
    }

    /**
     * On error the code is passed as a string through the lambda; the loading dialog is hidden
     * only in the success callback.
     */
    override fun loadTariffs() {
        view?.showLoadingDialog()
        tariffModel.loadTariffs(object : TariffModelOperations.TariffsListener {
            override fun onTariffsLoaded(tariffs: List<Tariff>) {
                view?.hideLoadingDialog()
                view?.setTariffsItems(tariffs)
            }
        }) { e: ModelError -> handleError(e, false) { e.code.toString() } }
    }

    /**
     * Same load, but info is passed through so the view can link the tariffs to that calculation
     * row.
     */
    override fun loadTariffs(info: CalculateTariffService) {
        view?.showLoadingDialog()
        tariffModel.loadTariffs(object : TariffModelOperations.TariffsListener {
            override fun onTariffsLoaded(tariffs: List<Tariff>) {
                view?.hideLoadingDialog()
                view?.setTariffsItems(tariffs, info)
            }
        }) { e: ModelError -> handleError(e, false) { e.code.toString() } }
    }

    private fun showError(code: String) {
        view?.hideLoadingDialog()
        view?.showIconMessage(code)
    }

    /**
     * dataInfo must be non-null. An expanded head collapses locally with no request, while a
     * collapsed one loads its description.
     */
    override fun oClickTariff(dataInfo: HeadServiceInfo?, items: List<Any>) {
        if (dataInfo!!.isExpanded) {
            removeTariffDescription(dataInfo, items.toMutableList())
        } else {
            loadTariffDescription(dataInfo, items)
        }
    }

    private fun loadTariffDescription(dataInfo: HeadServiceInfo, items: List<Any>) {
        view?.showLoading()
        tariffModel.loadTariffDescription(
                dataInfo,
                items.filterNotNull().toMutableList(),
                object : TariffModelOperations.TariffDescriptionListener {
                    override fun onTariffDescriptionLoaded(tariffList: List<Any>) {
                        view?.notifyTariffAdapter(tariffList)
                        view?.hideLoading()
                    }
                }
        ) { e: ModelError -> handleError(e, false) { e.code.toString() } }
    }

    /**
     * Removes the row right after the head from a copy of the items and hands that copy to the
     * view. For example, H1, D1, H2 becomes H1, H2 when H1 is clicked.
     */
    private fun removeTariffDescription(dataInfo: HeadServiceInfo, items: MutableList<Any>) {
        val dataInfoIndex = items.indexOf(dataInfo)
        items.removeAt(dataInfoIndex + 1)
        dataInfo.isExpanded = false
        view?.notifyTariffAdapter(items)
    }

    /**
     * Does nothing when there is no personal account or when the date helper returns null.
     */
    override fun loadDetailsPayment() {
        val personalAccount = mConfigurationItem.personalAccount
        val date: String? = DatesHelper.getDateForRequestDetail(Date())
        if (personalAccount != null && date != null) {
            tariffModel.loadDetailsPayment(
                    personalAccount.id,
                    date,
                    dataDetailsPaymentList,
                    object : TariffModelOperations.DetailsPaymentListener {
                        override fun onDetailsPaymentLoaded(detailPayment: DetailPayment) {
                            view?.setDetailItems(detailPayment, dataDetailsPaymentList)
                            view?.hideLoadingDialog()
                        }
                    }
            ) { e: ModelError -> handleError(e, false) { e.code.toString() } }
        }
    }

    /**
     * Changes the items in place: the clicked head's expanded flag flips, and every detail or
     * calculation row whose parent is that head's headService flips visibility. The adapter is
     * then only notified.
     */
    override fun clickArrowDetails(dataInfo: HeadServiceInfo, items: List<Any?>) {
        for (service in items) {
            if (service is HeadServiceInfo && service == dataInfo) service.isExpanded =
                    service.isExpanded.not()
            if (service is DetailsServiceInfo && service.parent == dataInfo.headService)
                service.visibility = service.visibility.not()
            if (service is CalculateTariffService) {
                if (service.parent == dataInfo.headService)
                    service.visibility = service.visibility.not()
            }
        }
        view?.notifyDetailsAdapter()
    }
}
