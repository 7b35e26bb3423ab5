/*
 * Drives the finance summary screen: it loads the user, then the remote properties, then the
 * configuration items, and turns them into the address list that the view shows. Each step starts
 * the next from its callback, so the order is user info, then properties, then items. The flags
 * read from the properties decide which rows are built, whether receipts open a date picker or a
 * list, and whether extra services are offered. A navigation bundle can ask for one item's
 * receipts to open once after loading. Payment actions build a PaymentInfo and pass it to the
 * view, and they look up terminal settings on a background thread.
 */
package ru.velrefen.app.screens.bills.finance_summary;

import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.PaymentTerminalModel;
import ru.velrefen.data.models.PersonalProfileModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.interactor.PaymentTerminalModelOperations;
import ru.velrefen.domain.interactor.PersonalProfileModelOperations;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.DebtorInfo;
import ru.velrefen.domain.models.HashAttachment;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.SummaryAccountsStatus;
import ru.velrefen.domain.models.adapter_items.AddressHcuDebt;
import ru.velrefen.domain.models.adapter_items.AddressRepairDebt;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.analytics.AppEvent;
import ru.velrefen.modern.helpers.DatesHelper;

/**
 * The view type is generic so that subclasses can plug in a wider view interface, while all calls
 * here go through SummaryViewOperations.
 */
public class SummaryController<V extends SummaryViewOperations> extends BaseController<V> {
    private final PropertiesModelOperations propertiesModel = new PropertiesModel();
    private final ServiceModelOperations serviceModel = new ServiceModel();
    private final ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();
    private final PersonalProfileModelOperations profileModel = new PersonalProfileModel();

    /**
     * These flags are filled from the properties in loadProperties and stay false until the
     * properties first load; if a later properties request fails, they keep their previous values.
     */
    private boolean isRepairAvailable;
    private boolean isAutoVerificationEnabled;
    private boolean isAccountSystemIntegrationEnable;
    private boolean isNonDefaultConfigurationForReceipts;
    private boolean isAutoUtilitiesCheck;

    /**
     * Set only from the loadUserInfo callback; showAddresses reads its debtor info without a null
     * check, so it expects this to be loaded first.
     */
    private UserInfo userInfo;
    /**
     * A one-shot deep-link request, read and then cleared by showAddresses, so a later refresh
     * does not reopen the same receipts.
     */
    private Bundle navigationBundle;

    /**
     * This and serviceType are stored only when receipts go through the date picker, and
     * loadReceiptForPeriod reads them when the picked date comes back.
     */
    private ConfigurationItem lastSelectedConfigurationItem;
    private PaymentInfo.Type serviceType;

    SummaryController() {}

    @Override
    public void onTakeView(V view, boolean firstTime) {
        super.onTakeView(view, firstTime);
        // Each time a view is attached, the user is reloaded and the whole chain runs again, so
        // the screen never shows stale data from an earlier view.
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserModel userModel = new UserModel();
        userModel.getUserInfo(userInfo -> {
            this.userInfo = userInfo;
            // The debtor notice is skipped when isMoe is set; the data still loads through refresh
            // either way.
            if (!LocalRepository.getInstance().isMoe()) checkDebtInfo();
            refresh();
        }, error -> {
            // On failure refresh is not called, so properties and items stay unloaded and only the
            // spinner is hidden.
            handleError(error);

            if (isViewAttached()) {
                getView().hideLoading();
            }
        });
    }

    private void checkDebtInfo() {
        DebtorInfo debtorInfo = userInfo.getDebtorInfo();
        Boolean isUserVerified = userInfo.getUser().getIsVerified();

        // getIsVerified may return null, and Boolean.TRUE.equals treats that as not verified, so
        // the notice appears only when the user is a debtor, is explicitly verified, and the view
        // is attached.
        if (debtorInfo != null && Boolean.TRUE.equals(isUserVerified) && debtorInfo.isDebtor() && isViewAttached()) {
            getView().showMessageForDebtor();
        }
    }

    public void refresh() {
        // Starts again from the properties and does not reload the user info.
        loadProperties();
    }

    public void setNavigationBundle(Bundle navigationBundle) {
        this.navigationBundle = navigationBundle;
    }

    void onBulkPay(AccountPaymentStatus accountPaymentStatus,
                   PaymentInfo.Type type) {
        // Bulk payments have no single account, so the balance comes from the summed status rather
        // than from one account.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServiceType(type);
        paymentInfo.setBalance(accountPaymentStatus.getSum());
        // Only the three bulk types send the pay-all tracking event; any other type skips it, but
        // the sendEvent below runs for every type.
        switch (type) {
            case BULK_TOTAL_PAYMENT:
            case BULK_REPAIR_PAYMENT:
            case BULK_UTILITIES_PAYMENT:
                AnalyticsHelper.trackEvent(new AppEvent.PaymentsPayAll());
                break;
        }

        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                "fin_addresses_by_ci: \u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430 '\u041e\u043f\u043b\u0430\u0442\u0438\u0442\u044c'",
                App.getContext().getString(type.getDescriptionResId()));
        PaymentTerminalCommission paymentTerminalCommission = accountPaymentStatus.getPaymoInfo();

        if (isViewAttached()) {
            getView().openBulkPaymentDetails(paymentInfo, paymentTerminalCommission);
        }
    }

    void loadAvailableFastRequestServiceList() {
        // When additional services are hidden, nothing loads, and the spinner is left to the other
        // loads to hide.
        if (LocalRepository.getInstance().getIsHideAdditionalServices()) return;

        // Services load only when isMoe is set or the properties enabled the automatic utilities
        // check.
        if (LocalRepository.getInstance().isMoe() || isAutoUtilitiesCheck) {
            serviceModel.getServicesForUtilities(this::onAvailableFastRequestServiceListLoad, error -> handleError(error, true, null));
        }
    }

    void loadReceiptForPeriod(Date date) {
        // With no stored serviceType, no receipt is built, which happens when
        // showConfigurationItemReceipts has not gone through the date-picker path.
        if (serviceType != null) {
            PersonalAccountReceipt receipt = new PersonalAccountReceipt();

            HashAttachment hashAttachment = new HashAttachment();
            hashAttachment.setFileHash("");
            // The file name is the picked date as a two-digit month and a four-digit year in the
            // ru locale, plus ".pdf".
            hashAttachment.setName(new SimpleDateFormat("MM yyyy", new Locale("ru")).format(date) + ".pdf");
            // The download URL is built by hand from the endpoint, the stored item's account id,
            // the server-formatted date and the string form of serviceType, so it expects the
            // stored item to have a personal account.
            hashAttachment.setAbsoluteUrl(LocalRepository.getInstance().getEndpoint() + "/api/api/personal_account/"
                    + "receipts_by_period/"
                    + lastSelectedConfigurationItem.getPersonalAccount().getId()
                    + "?date=" + DatesHelper.getFormattedServerDate(date)
                    + "&serviceType=" + serviceType);
            receipt.setReceiptFile(hashAttachment);

            if (isViewAttached()) {
                getView().showReceipt(receipt);
            }
        }
    }

    void showConfigurationItemReceipts(ConfigurationItem configurationItem,
                                       PaymentInfo.Type type) {
        // Only REPAIR and UTILITIES are tracked; other types open receipts without an analytics
        // event.
        switch (type) {
            case REPAIR:
                AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                        "fin_addresses: \u041e\u0442\u043a\u0440\u044b\u0442\u044b \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438",
                        App.getContext().getString(R.string.payment_type_repair));
                break;
            case UTILITIES:
                AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                        "fin_addresses: \u041e\u0442\u043a\u0440\u044b\u0442\u044b \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438",
                        App.getContext().getString(R.string.payment_type_utilities));
                break;
        }

        if (isViewAttached()) {
            // When receipts come from an external or integrated system, they are fetched per
            // period, so the item and type are saved and a date is asked for first; otherwise the
            // regular receipts list opens at once.
            if (isNonDefaultConfigurationForReceipts) {
                this.lastSelectedConfigurationItem = configurationItem;
                this.serviceType = type;
                getView().showDatePicker();
            } else {
                getView().openReceiptsListScreen(configurationItem, type);
            }
        }
    }

    void onSinglePay(ConfigurationItem configurationItem,
                     PaymentInfo.Type type) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServiceType(type);
        PersonalAccount personalAccount = configurationItem.getPersonalAccount();
        AutoPayment autoPayment = null;
        // An item without a personal account still opens payment details, but with no balance set
        // and a null auto-payment.
        if (personalAccount != null) {
            paymentInfo.setBalance(personalAccount.getBalance(type));
            autoPayment = personalAccount.getAutoPayment(type);
        }

        if (isViewAttached()) {
            getView().openSinglePaymentDetails(paymentInfo, autoPayment, configurationItem);
        }
    }

    void resendEmailForReceipts(PersonalAccount personalAccount) {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }

        // The callbacks return Unit.INSTANCE because the model takes Kotlin function types; both
        // paths hide the loading dialog, and only the error path reports the error.
        profileModel.resendEmailForReceipts(personalAccount.getId(), personalAccount.getNewNotConfirmedReceiptsEmail(),
                () -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                    }

                    return Unit.INSTANCE;
                }, error -> {
                    handleError(error);

                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                    }

                    return Unit.INSTANCE;
                });
    }

    public void getPaymentSystem(PaymentInfo.Type type, Long id,
                                 OnPaymentSystemListener listener) {
        PaymentTerminalModelOperations paymentTerminalModel = new PaymentTerminalModel();
        // Only REPAIR and UTILITIES start a request; for any other type nothing subscribes and the
        // listener is never called.
        switch (type) {
            case REPAIR:
                // Settings load on the io scheduler and arrive on the main thread, and the
                // subscription goes to addToDisposable; an error is rewrapped as a ModelError with
                // only its message and is not passed to the listener.
                addToDisposable(paymentTerminalModel
                        .loadRepairTerminalSettings(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(paymentTerminalCommission ->
                                listener.onPaymentSystemListener(paymentTerminalCommission.getPaymentSystem()),
                                error -> handleError(new ModelError(error.getMessage()))));
                break;
            case UTILITIES:
                addToDisposable(paymentTerminalModel
                        .loadUtilitiesTerminalSettings(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(paymentTerminalCommission ->
                                listener.onPaymentSystemListener(paymentTerminalCommission.getPaymentSystem()),
                                error -> handleError(new ModelError(error.getMessage()))));
                break;
        }
    }

    /**
     * Returns false both while user info has not loaded and when it has no debtor info.
     */
    public boolean isDebtor() {
        if (userInfo != null && userInfo.getDebtorInfo() != null) {
            return userInfo.getDebtorInfo().isDebtor();
        } else {
            return false;
        }
    }

    private void onAvailableFastRequestServiceListLoad(Service rootService) {
        // The spinner is hidden even when the flattened list is empty and no services are shown.
        if (isViewAttached()) {
            List<Service> serviceList = getList(rootService);
            if (serviceList != null && !serviceList.isEmpty()) {
                if (isViewAttached()) {
                    getView().showAdditionalServices(serviceList);
                }
            }
            getView().hideLoading();
        }
    }

    // Flattens the service tree into its leaf services
    private List<Service> getList(Service service) {
        List<Service> services = new ArrayList<>();

        // Recurses into children and keeps only the leaves: a root with leaf A and child B that
        // holds C and D gives [A, C, D], and a root with no children gives a list holding just the
        // root.
        if (service.getChildren() != null && !service.getChildren().isEmpty()) {
            for (Service child : service.getChildren()) {
                services.addAll(getList(child));
            }
        } else {
            services.add(service);
        }

        return services;
    }

    private void loadProperties() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        // Both the success and error paths go on to load the items, so a properties failure does
        // not block the address list.
        propertiesModel.getProperties(properties -> {
            isRepairAvailable = properties.isRepairActive();
            isAutoVerificationEnabled = Boolean.TRUE.equals(properties.isAccountSystemIntegrationEnable());
            isAccountSystemIntegrationEnable = Boolean.TRUE.equals(properties.isAccountSystemIntegrationEnable());
            // The receipts take the per-period path when external receipts are enabled or when
            // account system integration is on.
            isNonDefaultConfigurationForReceipts = properties.isAccountReceiptExternalEnable()
                    || Boolean.TRUE.equals(properties.isAccountSystemIntegrationEnable());
            isAutoUtilitiesCheck = properties.getAutoUtilitiesCheck();

            if (isViewAttached()) {
                getView().setIntegrationSettings(isAccountSystemIntegrationEnable,
                        isNonDefaultConfigurationForReceipts);
            }

            loadConfigurationItemsList();
        }, error -> {
            loadConfigurationItemsList();
        });
    }

    private void loadConfigurationItemsList() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        // On error the spinner is hidden and the list is left as it was.
        configurationItemInfoModel.loadConfigurationItemsList(this::onConfigurationItemsLoaded, error -> {
            handleError(error);

            if (isViewAttached()) {
                getView().hideLoading();
            }
        });
    }

    private void onConfigurationItemsLoaded(ConfigurationItemsList configurationItemsList) {
        // An unverified list is never shown; the verification screen opens instead and is told
        // whether automatic verification is enabled.
        if (configurationItemsList.isVerified()) {
            showAddresses(configurationItemsList);
        } else {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showVerificationScreen(isAutoVerificationEnabled);
            }
        }
    }

    /**
     * Returns -1 when there is no bundle or no id extra, and showAddresses treats any negative
     * value as no deep link.
     */
    private long getEntityId() {
        if (navigationBundle != null) {
            return navigationBundle.getLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, -1);
        }
        return -1;
    }

    /**
     * The extra holds an enum ordinal, so it must lie within the range of
     * PaymentInfo.Type.values(), or the lookup throws; when it is absent, UTILITIES is used.
     */
    private PaymentInfo.Type getPaymentType() {
        if (navigationBundle != null) {
            int type = navigationBundle.getInt(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, -1);
            if (type != -1) {
                return PaymentInfo.Type.values()[type];
            }
        }

        return PaymentInfo.Type.UTILITIES;
    }

    private void showAddresses(ConfigurationItemsList configurationItemsList) {
        // The id and type are read before the bundle is cleared, so the deep link is used only
        // once.
        long id = getEntityId();
        PaymentInfo.Type type = getPaymentType();
        navigationBundle = null;
        // The matching item's receipts open before the list is built, and only the first item with
        // that id is used; if none matches, nothing opens.
        if (id >= 0) {
            for (int i = 0; i < configurationItemsList.getConfigurationItems().size(); i++) {
                ConfigurationItem configurationItem = configurationItemsList.getConfigurationItems().get(i);
                if (configurationItem.getId() == id) {
                    showConfigurationItemReceipts(configurationItem, type);
                    break;
                }
            }
        }

        if (configurationItemsList.getConfigurationItems().isEmpty()) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showEmptyScreen();
            }
        } else {
            List<Object> items = new ArrayList<>();

            SummaryAccountsStatus summaryAccountsStatus = configurationItemsList.getSummary();
            // The debtor flag is set on the summary before the debt checks, and it is false when
            // there is no debtor info.
            if (userInfo.getDebtorInfo() != null) {
                summaryAccountsStatus.addInfoDebtor(userInfo.getDebtorInfo().isDebtor());
            } else {
                summaryAccountsStatus.addInfoDebtor(false);
            }
            // The summary row goes first and appears only if there is some debt.
            if (summaryAccountsStatus.hasTotalDebt()
                    || summaryAccountsStatus.hasUtilitiesDebt()
                    || summaryAccountsStatus.hasRepairDebt()) {
                items.add(summaryAccountsStatus);
            }

            // Each item is followed by its utilities debt row, and by its repair debt row when
            // repair is active, provided it has a personal account. For example, with debt, repair
            // on, and two items where only the first has an account, the rows are summary, item 1,
            // utilities 1, repair 1, item 2.
            for (ConfigurationItem configurationItem : configurationItemsList.getConfigurationItems()) {
                items.add(configurationItem);
                if (configurationItem.getPersonalAccount() != null) {
                    items.add(new AddressHcuDebt(configurationItem));

                    if (isRepairAvailable) {
                        items.add(new AddressRepairDebt(configurationItem));
                    }
                }
            }

            if (isViewAttached()) {
                getView().hideLoading();
                getView().showAddresses(items);
            }
        }
    }

    /**
     * Callback for getPaymentSystem, called on the main thread with the payment system from the
     * loaded terminal settings.
     */
    public interface OnPaymentSystemListener {
        void onPaymentSystemListener(String paymentSystem);
    }
}
