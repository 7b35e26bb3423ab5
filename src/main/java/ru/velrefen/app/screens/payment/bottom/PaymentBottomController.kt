/*
 * Controls the bottom sheet of a payment screen: it holds the sum the user types, works out the
 * commission text, and either hands a prepared PaymentInfo to the pay screen or sends a Google Pay
 * payment itself. The host must call setPaymentBaseInfo (and, where needed, setConfigurationItem,
 * setAutoPayment, setTerminalCommission and setFlagCommon) before init, because most methods
 * dereference the cached PaymentInfo with !!. init loads properties, then terminal settings, which
 * fills cachedTerminalCommission and leads to showPaymentInfo and updateCommission. Each later
 * edit of the sum or the insurance checkbox recomputes the commission text from that cached
 * commission.
 */
package ru.velrefen.app.screens.payment.bottom

import android.text.SpannableStringBuilder
import android.text.TextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToLong
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.SharedPreferencesHelper
import ru.velrefen.data.models.PaymentTerminalModel
import ru.velrefen.data.models.PaymoModel
import ru.velrefen.data.models.PropertiesModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.PaymentTerminalModelOperations
import ru.velrefen.domain.interactor.PaymoModelOperations
import ru.velrefen.domain.interactor.PropertiesModelOperations
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentGooglePay
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.PaymentTerminalCommission
import ru.velrefen.domain.models.PaymoSettingsData
import ru.velrefen.domain.models.Properties
import ru.velrefen.domain.models.ToggleType
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo
import ru.velrefen.domain.models.request.PaymentToken
import ru.velrefen.domain.models.user.UserInfo
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.StringsHelper

class PaymentBottomController<V : PaymentBottomViewOperations> : BaseController<V>(), PaymentBottomControllerOperations<V> {

    /**
     * Read once when the controller is built, so a toggle change takes effect only for a new
     * controller.
     */
    override val isMoePayment: Boolean = SharedPreferencesHelper.getToggleEnabled(ToggleType.PAYMENT_MOE)
    private val paymoModel: PaymoModelOperations = PaymoModel()
    private val paymentModel: PaymentTerminalModelOperations = PaymentTerminalModel()
    private val propertiesModel: PropertiesModelOperations = PropertiesModel()
    /**
     * Built in init with '.' as the decimal separator whatever the locale, so a commission of 150
     * is shown as "1.5".
     */
    private val commissionFormat: DecimalFormat
    private var userInfo: UserInfo? = null

    /**
     * Sum entered by the user in hundredths of the typed amount, so "12.5" is stored as 1250; zero
     * means nothing usable was entered.
     */
    override var newValue: Long = 0L
    private var insuranceChecked: Boolean = false
    override var cashedPaymentInfo: PaymentInfo? = null
    private var cachedConfigurationItem: ConfigurationItem? = null
    private var cachedAutoPayment: AutoPayment? = null
    private var cachedTerminalCommission: PaymentTerminalCommission? = null
    private var flagCommon = false
    /**
     * Kept by getPaymoSettingsData so that callbakGPayNonTokenized can resend the same request
     * with the md value added.
     */
    private var paymoSettingsData: PaymoSettingsData? = null
    /**
     * Set only by a successful properties load in init; openAdditionInfo fails with an
     * uninitialized-property exception if called before that.
     */
    private lateinit var properties: Properties

    init {
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.decimalSeparator = '.'
        commissionFormat = DecimalFormat("0.##", symbols)
        // The user request starts at construction, so its result may arrive before or after the
        // host supplies the PaymentInfo.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        // On success the user is stored and the email field is filled; on failure handleError is
        // called with true and null.
        UserModel().getUserInfo({ userInfo: UserInfo ->
            this.userInfo = userInfo
            initEmail()
        }) { e: ModelError ->
            handleError(e, true, null)
        }
    }

    override fun setPaymentBaseInfo(cachedPaymentInfo: PaymentInfo?) {
        this.cashedPaymentInfo = cachedPaymentInfo
    }

    /**
     * Builds the request from the current sum and cached data, then shows a loading dialog until
     * onGooglePayed or handleError runs.
     */
    override fun paymentGooglePay(token: PaymentToken, email: String) {
        getView()?.showLoadingDialog()
        val settingsData = getPaymoSettingsData(token, email)
        paymoModel.paymentGooglePay(settingsData, { response: PaymentGooglePay ->
            onGooglePayed(response)
        }, this::handleError)
    }

    /**
     * Requires an earlier paymentGooglePay call, because only that sets paymoSettingsData; here
     * the stored request is reused with md added.
     */
    override fun callbakGPayNonTokenized(md: String) {
        paymoSettingsData!!.paymoPaymentMD = md
        getView()?.showLoadingDialog()
        paymoModel.nonTokenizedGooglePayCallback(paymoSettingsData, { response: PaymentGooglePay ->
            onGooglePayed(
                response
            )
        }, this::handleError)

    }

    /**
     * Outcome rules: result true and code 0 means success; result true, code 6 and all four web
     * view fields means the web view opens; other codes with result true show nothing. A result of
     * false or null goes to errorGooglePay with the code.
     */
    private fun onGooglePayed(response: PaymentGooglePay) {
        getView()?.hideLoadingDialog()
        if (response.result == true) {
            if (response.code == null || response.code != 0) {
                if (response.code != null && response.code!! == 6) {
                    if (hasAllWebViewFields(response)) {
                        showWebView(response.acsUrl, response.termUrl, response.md, response.paReq)
                    }
                }
            } else {
                getView()?.successGooglePay()
            }
            // The promo link opens after any true result, including a null code, except when the
            // code is 6, so it never competes with the web view.
            if (response.promoRedirect != null) {
                if (response.code == null || response.code != 6) {
                    getView()?.openBonusesUrl(response.promoRedirect)
                }
            }
        } else {
            getView()?.errorGooglePay(response.code)
        }
    }

    /**
     * All four values are needed by the web view; if any is null, a code 6 response is silently
     * left without a visible outcome.
     */
    private fun hasAllWebViewFields(paymentGooglePay: PaymentGooglePay): Boolean {
        return (paymentGooglePay.acsUrl != null && paymentGooglePay.termUrl != null && paymentGooglePay.md != null && paymentGooglePay.paReq != null)
    }

    private fun showWebView(ascUrl: String?, termUrl: String?, dm: String?, paReq: String?) {
        getView()?.showGooglePayWebView(ascUrl, termUrl, dm, paReq)
    }

    /**
     * Side effects: it overwrites the cached PaymentInfo balance with newValue and stores the
     * built request in the paymoSettingsData field.
     */
    private fun getPaymoSettingsData(paymentToken: PaymentToken?, email: String?): PaymoSettingsData {
        cashedPaymentInfo!!.balance = newValue
        val paymoSettingsData: PaymoSettingsData = if (flagCommon) {
            PaymoSettingsData(PaymoSettingsData.PaymentTypes.COMMON_UTILITIES)
        } else {
            PaymoSettingsData(PaymoSettingsData.PaymentTypes.PERSONAL_ACCOUNT)
        }
        // UTILITIES_WITH_INSURANCE can be present here only after onPayClicked changed it; any
        // other type leaves serviceType unset.
        when (cashedPaymentInfo!!.serviceType) {
            PaymentInfo.Type.REPAIR -> paymoSettingsData.serviceType = PaymoSettingsData.ServiceTypes.REPAIR
            PaymentInfo.Type.UTILITIES -> paymoSettingsData.serviceType = PaymoSettingsData.ServiceTypes.UTILITIES
            PaymentInfo.Type.UTILITIES_WITH_INSURANCE -> paymoSettingsData.serviceType = PaymoSettingsData.ServiceTypes.UTILITIES_WITH_INSURANCE
            else -> {}
        }
        cachedConfigurationItem?.apply {
            paymoSettingsData.configurationItemId = this.id
        }
        paymoSettingsData.paymentToken = paymentToken
        paymoSettingsData.sum = newValue
        // The phone is the last phone flagged basic; when the user has none, an empty string is
        // sent, and with no loaded user the phone is left untouched.
        userInfo?.also {
            var paymoPaymentPhone = ""
            it.user?.phones?.forEach {
                if (it.basic) paymoPaymentPhone = it.phone
            }
            paymoSettingsData.phone = paymoPaymentPhone
        }
        val authToken = LocalRepository.getInstance().authToken
        // An empty or null stored token leaves tenantToken as the constructor set it.
        if (!TextUtils.isEmpty(authToken)) {
            paymoSettingsData.tenantToken = authToken
        }
        paymoSettingsData.appVersion = "3.4.7_release"
        paymoSettingsData.platform = "Android"
        // This assignment replaces the sum set from newValue above, so the request carries
        // absoluteBalance of the cached info.
        cashedPaymentInfo?.apply {
            paymoSettingsData.sum = this.absoluteBalance
            paymoSettingsData.rebill = rebill
        }
        if (email != null) paymoSettingsData.email = email
        this@PaymentBottomController.paymoSettingsData = paymoSettingsData
        return paymoSettingsData
    }

    override fun setConfigurationItem(cachedConfigurationItem: ConfigurationItem?) {
        this.cachedConfigurationItem = cachedConfigurationItem
    }

    override fun setAutoPayment(cachedAutoPayment: AutoPayment?) {
        this.cachedAutoPayment = cachedAutoPayment
    }

    override fun setTerminalCommission(cachedTerminalCommission: PaymentTerminalCommission?) {
        this.cachedTerminalCommission = cachedTerminalCommission
    }

    /**
     * Order matters: the autopayment rebill flag is copied before the request is built, and the
     * properties callback, on success or on error, is what starts the terminal settings load.
     */
    override fun init() {
        cachedAutoPayment?.apply {
            // Only an autopayment not yet saved on the server decides rebill; a saved one leaves
            // rebill as the host set it.
            if (!this.isExistsOnServer) cashedPaymentInfo!!.rebill = this.isOn
        }
        if (isViewAttached) getView()?.showLoadingDialog()

        propertiesModel.getProperties({ properties: Properties ->
            this.properties = properties
            onPropertiesLoaded()

            if (!this.properties.mirCashbackUrl.isNullOrBlank()) getView()?.showCashbackMir()
            if (this.properties.mobilePayments == true) {
                getView()?.showGPay()
            } else {
                getView()?.hideGPay()
            }
        }, { _: ModelError -> this.onPropertiesLoaded() })

        val cachedCards = cachedConfigurationItem?.personalAccount
        val info = AutoPaymentInfo(cachedAutoPayment, cachedCards)
        getView()?.showAutoPaymentInfo(info)


        // An insurance text that is not a number, such as "abc", becomes 0f and hides the
        // insurance option below.
        val insurance = cachedConfigurationItem?.personalAccount?.paymentInsurance?.toFloatOrNull() ?: 0f

        // The insurance option is offered only for plain UTILITIES with a non-blank insurance
        // value that parses to a nonzero number.
        if (cashedPaymentInfo?.serviceType == PaymentInfo.Type.UTILITIES
                && cachedConfigurationItem?.personalAccount != null
                && cachedConfigurationItem?.personalAccount?.paymentInsurance != null
                && !cachedConfigurationItem?.personalAccount?.paymentInsurance.isNullOrBlank()
                && insurance != 0f) {
            getView()?.showPaymentInsurance(cachedConfigurationItem?.personalAccount?.paymentInsurance
                    ?: "0")
        }
    }

    /**
     * When the user has confirmed emails, the last one flagged basic is used, or an empty string
     * if none is basic; with no emails at all, the unconfirmed new email is shown instead, along
     * with the not-verified notice.
     */
    private fun initEmail() {
        if (isMoePayment) {
            val user = userInfo?.user
            if (user != null) {
                var email: String? = ""
                val userEmails = user.emails
                if (userEmails.isNullOrEmpty()) {
                    if (!user?.newNotConfirmedEmail.isNullOrEmpty()) {
                        getView()?.setEmail(user?.newNotConfirmedEmail)
                        updateEmail(user?.newNotConfirmedEmail)
                        getView()?.visibilityEmailNotVerified()
                    } else {
                        getView()?.goneEmailNotVerified()
                    }
                } else {
                    for (userEmail in userEmails) {
                        if (userEmail.basic) {
                            email = userEmail.email
                        }
                    }
                    getView()?.setEmail(email)
                    updateEmail(email)
                    getView()?.goneEmailNotVerified()
                }
            }
        }
    }

    private fun onPropertiesLoaded() {
        // A null commission from the loader is shown as an unspecified error instead of reaching
        // terminalSettingsLoaded.
        loadTerminalSettingsRbs(object : PaymentTerminalSettingsListener {
            override fun onTerminalSettingsLoaded(commission: PaymentTerminalCommission?) {
                if (commission != null) {
                    terminalSettingsLoaded(commission)
                } else {
                    showError(App.context.getString(R.string.unspecified_error))
                }
            }
        })
    }

    /**
     * Commas are turned into dots before parsing, so "12,5" gives 12.5 * 100 = 1250; an empty or
     * unparsable text gives 0, which also disables the pay button.
     */
    override fun setNewSum(newValue: String) {
        var sum = 0L
        if (!TextUtils.isEmpty(newValue)) {
            try {
                sum = (newValue.replace(",".toRegex(), ".").toDouble() * 100).roundToLong()
            } catch (e: NumberFormatException) {
                // an unparsable sum is treated as zero
            }
        }
        this.newValue = sum
        // The pay button and the commission text are both refreshed from the new sum, in that
        // order.
        updatePayButton()
        updateCommission()
    }

    override fun insuranceCheckChanged(isChecked: Boolean) {
        insuranceChecked = isChecked
        updateCommission()
    }

    /**
     * The edited-sum analytics event fires only when the typed sum differs from absoluteBalance;
     * the balance is then overwritten, and a checked insurance box switches the type before
     * routing.
     */
    override fun onPayClicked() {
        val newValue = this.newValue
        if (newValue != cashedPaymentInfo!!.absoluteBalance) sendSumEditedEventToGa()
        cashedPaymentInfo!!.balance = newValue
        if (insuranceChecked) cashedPaymentInfo!!.serviceType = PaymentInfo.Type.UTILITIES_WITH_INSURANCE
        showPayScreen()
    }

    /**
     * Same as the variant without a parameter, but a non-empty email is also copied into the
     * cached PaymentInfo before routing.
     */
    override fun onPayClicked(email: String?) {
        val newValue = this.newValue
        if (newValue != cashedPaymentInfo!!.absoluteBalance) sendSumEditedEventToGa()
        cashedPaymentInfo!!.balance = newValue
        if (insuranceChecked) cashedPaymentInfo!!.serviceType = PaymentInfo.Type.UTILITIES_WITH_INSURANCE
        if (!email.isNullOrEmpty()) cashedPaymentInfo!!.email = email
        showPayScreen()
    }

    private fun updatePayButton() {
        getView()?.updatePayButton(newValue > 0)
    }

    private fun loadTerminalSettings(paymentTerminalSettingsListener: PaymentTerminalSettingsListener) {
        when (cashedPaymentInfo?.serviceType) {
            PaymentInfo.Type.REPAIR ->
                if (cachedConfigurationItem != null) {
                    getView()?.showLoadingDialog()
                    paymoModel.loadRepairTerminalSettings(cachedConfigurationItem!!.id, { commission ->
                        paymentTerminalSettingsListener.onTerminalSettingsLoaded(commission)
                    }, { e -> handleError(e) })
                }
            PaymentInfo.Type.UTILITIES ->
                if (cachedConfigurationItem != null) {
                    getView()?.showLoadingDialog()
                    paymoModel.loadTerminalSettings(cachedConfigurationItem!!.id, { commission ->
                        paymentTerminalSettingsListener.onTerminalSettingsLoaded(commission)
                    }, { e -> handleError(e) })
                }
            PaymentInfo.Type.BULK_TOTAL_PAYMENT, PaymentInfo.Type.BULK_UTILITIES_PAYMENT, PaymentInfo.Type.BULK_REPAIR_PAYMENT ->
                paymentTerminalSettingsListener.onTerminalSettingsLoaded(cachedTerminalCommission)
            else -> {}
        }
    }

    /**
     * Loading starts for every service type; each path that never reaches the listener hides the
     * dialog itself, and the success path hides it later in showPaymentInfo.
     */
    private fun loadTerminalSettingsRbs(paymentTerminalSettingsListener: PaymentTerminalSettingsListener) {
        getView()?.showLoadingDialog()
        when (cashedPaymentInfo?.serviceType) {
            PaymentInfo.Type.REPAIR ->
                if (cachedConfigurationItem != null) {
                    // The request runs on the IO scheduler, and the result is delivered on the
                    // main thread; the subscription is registered for disposal with the
                    // controller. A failure shows its message, or a generic server error text when
                    // the message is null.
                    addToDisposable(
                            paymentModel.loadRepairTerminalSettings(cachedConfigurationItem!!.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                            onError = { error ->
                                                showError(error.message
                                                        ?: App.context.getString(R.string.internal_server_error))
                                            }) { commission ->
                                        paymentTerminalSettingsListener.onTerminalSettingsLoaded(commission)
                                    }
                    )
                } else getView()?.hideLoadingDialog()
            PaymentInfo.Type.UTILITIES ->
                if (cachedConfigurationItem != null) {
                    addToDisposable(
                            paymentModel.loadUtilitiesTerminalSettings(cachedConfigurationItem!!.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                            onError = { error ->
                                                showError(error.message
                                                        ?: App.context.getString(R.string.internal_server_error))
                                            }) { commission ->
                                        paymentTerminalSettingsListener.onTerminalSettingsLoaded(commission)
                                    }
                    )
                } else getView()?.hideLoadingDialog()
            // Bulk payments make no request and reuse the commission given through
            // setTerminalCommission; if that was null, onPropertiesLoaded shows an unspecified
            // error.
            PaymentInfo.Type.BULK_TOTAL_PAYMENT, PaymentInfo.Type.BULK_UTILITIES_PAYMENT, PaymentInfo.Type.BULK_REPAIR_PAYMENT ->
                paymentTerminalSettingsListener.onTerminalSettingsLoaded(cachedTerminalCommission)
            else -> getView()?.hideLoadingDialog()
        }
    }

    /**
     * Single payments pass the configuration item to the pay screen as well, while bulk payments
     * pass only the PaymentInfo; any other type does nothing.
     */
    private fun showPayScreen() {
        when (cashedPaymentInfo!!.serviceType) {
            PaymentInfo.Type.REPAIR,
            PaymentInfo.Type.UTILITIES,
            PaymentInfo.Type.UTILITIES_WITH_INSURANCE ->
                getView()?.showPayScreen(cashedPaymentInfo, cachedConfigurationItem)
            PaymentInfo.Type.BULK_TOTAL_PAYMENT,
            PaymentInfo.Type.BULK_UTILITIES_PAYMENT,
            PaymentInfo.Type.BULK_REPAIR_PAYMENT ->
                getView()?.showPayScreen(cashedPaymentInfo)
            else -> {}
        }
    }

    private fun showError(text: String) {
        getView()?.hideLoadingDialog()
        getView()?.showMessage(text)
    }

    /**
     * The paymentSystem name must match a PaymentInfo.PaymentSystem constant, otherwise valueOf
     * throws IllegalArgumentException.
     */
    private fun terminalSettingsLoaded(commission: PaymentTerminalCommission?) {
        cachedTerminalCommission = commission
        commission?.apply {
            cashedPaymentInfo?.paymentSystem = PaymentInfo.PaymentSystem.valueOf(this.paymentSystem)
        }
        showPaymentInfo()
    }

    /**
     * No request is made when there is no positive commission rate or when the sum is zero;
     * otherwise the sum goes out in whole units, so 1250 becomes 12.5f, and only a positive answer
     * shows the commission text.
     */
    private fun updateCommission() {
        val comm = cachedTerminalCommission?.commission
        if (comm == null || comm <= 0) {
            showCommission(false, insuranceChecked)
            return
        }

        if (newValue == 0L) {
            showCommission(false, insuranceChecked)
            return
        }

        paymoModel.getCommission(cachedTerminalCommission!!.id, newValue / 100f, { commission ->
            showCommission(commission?.let { it > 0 } ?: false, insuranceChecked)
        }, { error ->
            showCommission(false, insuranceChecked)
            handleError(error)
        })
    }

    /**
     * When the flavour_moe string equals "CityBusiness", no commission text is shown at all.
     */
    private fun showCommission(isComm: Boolean, isInsurance: Boolean) {
        val context = App.context
        val info = SpannableStringBuilder()

        if ("CityBusiness" != context.getString(R.string.flavour_moe)) {
            if (isComm) {
                val commission = cachedTerminalCommission!!.commission!!
                // The stored commission is divided by 100 before formatting, so 150 gives "1.5" in
                // the first info line.
                info.append(context.getString(R.string.commission_info_1, commissionFormat.format(commission / 100.0)))
                val minCommission = cachedTerminalCommission!!.minCommission
                if (minCommission != null && minCommission > 0)
                    info.append(context.getString(R.string.commission_info_2, StringsHelper.getFormattedPrice(minCommission / 100.0, "0.##", true)))
            }
            // With insurance checked and no commission the builder stays empty, and that empty
            // text is still passed to the view.
            if (!isComm && !isInsurance) {
                info.append(context.getString(R.string.no_commission_info))
            }
            if (isViewAttached) getView()?.showCommission(info)
        }
    }


    private fun showPaymentInfo() {
        if (isViewAttached) getView()?.hideLoadingDialog()
        cashedPaymentInfo?.apply {
            // The sum field is prefilled only for a negative balance, formatted from its absolute
            // value.
            if (this.isBalanceNegative) getView()?.showSum(StringsHelper.getFormattedPrice(this.absoluteBalance, "0.##", false))
        }

        when (cashedPaymentInfo!!.serviceType) {
            PaymentInfo.Type.REPAIR,
            PaymentInfo.Type.UTILITIES -> {
                cachedConfigurationItem?.apply {
                    if (isViewAttached) getView()?.showConfigurationItemInfo(this)
                }
            }
            PaymentInfo.Type.BULK_TOTAL_PAYMENT,
            PaymentInfo.Type.BULK_UTILITIES_PAYMENT,
            PaymentInfo.Type.BULK_REPAIR_PAYMENT ->
                if (isViewAttached) getView()?.showPaymentInfo(cashedPaymentInfo)
            else -> {}
        }
        // getPaymentBasis gives an empty basis for UTILITIES_WITH_INSURANCE and any other unlisted
        // type.
        getView()?.showPaymentBasis(getPaymentBasis())
        val offerUrl = cachedTerminalCommission?.offerUrl
        if (offerUrl.isNullOrEmpty()) {
            getView()?.hideOfferLink()
        } else {
            getView()?.showOfferLink(offerUrl)
        }
        // Called last so the commission text uses the commission just cached by
        // terminalSettingsLoaded.
        updateCommission()
    }


    private fun sendSumEditedEventToGa() {
        val context = App.context
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'",
                "fin_addresses_by_ci: Изменена сумма на экране оплаты",
                context.getString(cashedPaymentInfo!!.serviceType!!.descriptionResId))
    }

    override fun setFlagCommon(flagCommon: Boolean) {
        this.flagCommon = flagCommon
    }

    private fun getPaymentBasis(): String {
        return when (cashedPaymentInfo!!.serviceType) {
            PaymentInfo.Type.REPAIR -> App.context.getString(R.string.payment_screen_repair)
            PaymentInfo.Type.UTILITIES -> App.context.getString(R.string.payment_screen_hcu)
            PaymentInfo.Type.BULK_TOTAL_PAYMENT -> App.context.getString(R.string.payment_screen_bulk)
            // Bulk utilities and bulk repair reuse the texts of single utilities and repair
            // payments.
            PaymentInfo.Type.BULK_UTILITIES_PAYMENT -> App.context.getString(R.string.payment_screen_hcu)
            PaymentInfo.Type.BULK_REPAIR_PAYMENT -> App.context.getString(R.string.payment_screen_repair)
            else -> ""
        }
    }

    override fun openAdditionInfo() {
        getView()?.openCashbackMir(properties.mirCashbackUrl)
    }

    interface PaymentTerminalSettingsListener {
        fun onTerminalSettingsLoaded(paymentTerminalCommission: PaymentTerminalCommission?)
    }

    /**
     * A null or blank email leaves the stored email unchanged, so clearing the field does not
     * erase an earlier value.
     */
    override fun updateEmail(email: String?) {
        if (!email.isNullOrBlank()) {
            cashedPaymentInfo!!.email = email
        }
    }
}
