/*
 * Drives the dashboard screen. Each time a view is taken it loads the user info and the
 * configuration items, then reloads news and popular services; on later attaches it also fetches
 * unrated requests. News and user info can answer in either order. onNewsLoaded shows adverts and
 * the smart button every time it runs, but only decides between the debtor message and the debts
 * list once the user info has answered. Service clicks first resolve a connected configuration
 * item, and pay opens single or bulk payment details depending on the payment type.
 */
package ru.velrefen.app.screens.dashboard;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.AdvertModel;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.AdvertModelOperations;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DebtorInfo;
import ru.velrefen.domain.models.DebtsList;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.helpers.AnalyticsHelper;

class DashboardController<V extends DashboardViewOperations> extends BaseController<V>
        implements DashboardControllerOperations<V> {

    private static final int VISIBLE_ADVERTS_COUNT = 3;
    private static final int UNRATED_REQUESTS_PAGE_SIZE = 5;
    /**
     * Static, so the value written by setFlagShowMesDebt is shared by every instance and kept
     * between them. It starts true.
     */
    private static Boolean flagShowMesDebt = true;

    private final RequestModelOperations requestModel = new RequestModel();
    private final AdvertModelOperations advertModel = new AdvertModel();
    private final ServiceModelOperations serviceModel = new ServiceModel();
    private final UserModelOperations userModel = new UserModel();
    private final PropertiesModelOperations propertiesModel = new PropertiesModel();
    private final ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();


    /**
     * Unrated-request paging state: the page index grows after each answered batch, and both
     * fields reset when the user closes the prompt or no pages remain.
     */
    private boolean hasUnratedRequestsToLoad;
    private int unratedRequestsPage;

    /**
     * Null until the news first answers; the user info callbacks use this to tell whether
     * onNewsLoaded can run yet.
     */
    private List<Advert> cachedAdverts;
    private List<Service> cachedServices;
    private ConfigurationItem baseConfigurationItem;
    private UserInfo userInfo;
    /**
     * Set on both success and failure of the user info request, so the debt step in onNewsLoaded
     * can proceed even while userInfo stays null.
     */
    private boolean userInfoAnswered;

    @Override
    public void setFlagShowMesDebt(Boolean flagShowMesDebt) {
        DashboardController.flagShowMesDebt = flagShowMesDebt;
    }

    @Override
    public void onTakeView(V view, boolean firstTime) {
        super.onTakeView(view, firstTime);

        loadUserInfo();
        configurationItemInfoModel.loadConfigurationItems
                (configurationItems -> {
                    baseConfigurationItem = configurationItems.getBasicConfigurationItem();
                    // Only a non-null basic item has its id saved, as a string; otherwise the
                    // stored value is left untouched.
                    if (baseConfigurationItem != null) LocalRepository.getInstance().saveUserBaseConfigurationItemId(String.valueOf(baseConfigurationItem.getId()));
                },
                        error -> {
                    handleError(error, true, null);
                        });

        refresh();
        // Unrated requests are fetched only when a view is taken again, not on the first attach,
        // and continue from the current page.
        if (!firstTime) {
            getUnratedRequests();
        }
    }



    private void loadUserInfo()
    {
        userModel.getUserInfo(userInfo -> {
            this.userInfo = userInfo;
            userInfoAnswered = true;
            // If the news answered first, onNewsLoaded ran with userInfoAnswered false and skipped
            // the debt step, so it runs again here. If the news has not answered yet, its own
            // callback does this.
            if (cachedAdverts != null) onNewsLoaded();
                    if(isViewAttached())
                    {
                        getView().updateMenu();
                    }
                },
                error -> {
                    // A failure still counts as answered. With userInfo null, checkDebtInfo
                    // returns false, so debts are loaded.
                    userInfoAnswered = true;
                    if (cachedAdverts != null) onNewsLoaded();
                    handleError(error, true, null);
                });
    }



    @Override
    public void onUnratedRequestCloseClicked() {
        resetUnratedRequestsPagination();
    }

    @Override
    public void onUnratedRequestNeverAskClicked() {
        resetUnratedRequestsPagination();
        // Paging is reset before the request; a successful disable does nothing more, and a
        // failure goes to handleError.
        requestModel.disableUnratedRequestNotification(
                () -> { }, this::handleError);
    }

    @Override
    public void onUnratedRequestAllRated() {
        // Once every shown request is rated, the next batch is fetched if the last answer reported
        // more; otherwise paging restarts from page 0 next time.
        if (hasUnratedRequestsToLoad) {
            getUnratedRequests();
        } else {
            resetUnratedRequestsPagination();
        }
    }

    @Override
    public void onServiceClicked(Service service) {
        if(service !=null) {
            // The service opens only after its connected configuration item loads; a null item
            // shows nothing.
            serviceModel.getConnectedConfigurationItem
                            (service.getId(),
                            item -> {
                                if(item !=null)
                                {
                                    showService(service, item);
                                }
                            },
                            this::handleError);
        }
    }

    private void showService(Service service, ConfigurationItem item)
    {
        if (service.isCategory()) {
            AnalyticsHelper.sendEvent("Главный экран", "main_popular: Переход на популярную категорию",
                    service.getName());
            showCategory(service, item);
        } else {
            AnalyticsHelper.sendEvent("Главный экран", "main_popular: Переход на популярную услугу",
                    service.getName());
            if (this.getView() != null) {
                getView().showServiceInfo(service, item);
            }
        }
    }

    @Override
    public void onClickPaymentDebt(Double balance) {
        if (this.getView() != null) {
            getView().allDebtsPayment();
        }
    }

    private void showCategory(Service service, ConfigurationItem item) {
        int categoryLevel = service.getCategoryLevel();
        // Only levels 1 to 3 have a screen. Any other level shows nothing.
        switch (categoryLevel) {
            case 1:
                if (this.isViewAttached()) {
                    getView().showRootCategory(service, item);
                }
                break;
            case 2:
                if (this.isViewAttached()) {
                    getView().showSecondLevelCategory(service, item);
                }
                break;
            case 3:
                if (this.isViewAttached()) {
                    getView().showThirdLevelCategory(service, item);
                }
                break;
        }
    }

    @Override
    public void updateNews() {
        // Asks for the first VISIBLE_ADVERTS_COUNT adverts from offset 0. hasMore is ignored
        // because the dashboard shows only this fixed number.
        advertModel.getNews(
                null,
                0,
                VISIBLE_ADVERTS_COUNT,
                (cachedAdverts, hasMore) -> {
                    this.cachedAdverts = cachedAdverts;
                    onNewsLoaded();
                },
                this::onLoadedNewsError);
    }

    @Override
    public void updateServices() {
        if(this.isViewAttached())
        {
            getView().showLoading();
        }
        // The loading shown above is hidden by showServices on success, or by the overridden
        // handleError on failure.
        serviceModel.getPopularServices
                (
                cachedServices -> {
                    this.cachedServices = cachedServices;
                    showServices();
                },
                this::handleError);
    }

    @Override
    public void refresh() {
        // Reloading news also reruns onNewsLoaded, which may reload the debts.
        updateNews();
        updateServices();
    }

    @Override
    public void pay(AccountPaymentStatus accountPaymentStatus) {
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'",
                "fin_main: Оплата с главного экрана");
        PaymentInfo.Type type = accountPaymentStatus.getType();
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServiceType(type);
        // Repair and utilities use the first item's personal account for the balance and
        // auto-payment. Other types pay the status sum in bulk, with the terminal commission info.
        // With no items or no account, the single-payment screen opens with a null item, a null
        // auto-payment and no balance set.
        if (type == PaymentInfo.Type.REPAIR || type == PaymentInfo.Type.UTILITIES) {
            ConfigurationItem configurationItem=null;
            AutoPayment autoPayment =null;
            if(accountPaymentStatus.getItems() !=null && !accountPaymentStatus.getItems().isEmpty()) {
                // Only the first configuration item is used, even if the status lists several.
                configurationItem = accountPaymentStatus.getItems().get(0);
                PersonalAccount personalAccount = configurationItem.getPersonalAccount();
                if(personalAccount != null)
                {
                    paymentInfo.setBalance(personalAccount.getBalance(type));
                    autoPayment = personalAccount.getAutoPayment(type);
                }
            }


            if (this.isViewAttached()) {
                getView().openSinglePaymentDetails(paymentInfo, autoPayment, configurationItem);
            }
        } else {
            paymentInfo.setBalance(accountPaymentStatus.getSum());
            PaymentTerminalCommission paymoInfo = accountPaymentStatus.getPaymoInfo();
            if (this.isViewAttached()) {
                getView().openBulkPaymentDetails(paymentInfo, paymoInfo);
            }
        }
    }

    @Override
    public void loadAppLink() {
        if(this.isViewAttached()) {
            getView().showLoadingDialog();
        }

        // The dialog is hidden only on success. On failure only handleError runs, and it hides the
        // loading indicator, not the dialog.
        propertiesModel.getAppLink
                (
                        appLink -> {
                            if (this.isViewAttached()) {
                                getView().hideLoadingDialog();
                                getView().shareAppUrl(appLink.getUrl());
                            }
                        },
                        this::handleError);
    }

    @Override
    public void handleError(ModelError error) {
        // Every failure routed here also hides the loading indicator, so a showLoading from
        // updateServices or updateDebts does not stay visible.
        super.handleError(error);
        if (this.isViewAttached()) {
            getView().hideLoading();
        }
    }

    private void onLoadedNewsError(ModelError error) {
        handleError(error);
        // Debts and the smart button still follow, with the adverts shown before (or none).
        if (cachedAdverts == null) {
            // An empty list rather than null, so the user info callbacks see the news as answered
            // and rerun onNewsLoaded.
            cachedAdverts = new ArrayList<>();
        }
        onNewsLoaded();
    }

    private void updateSmartButton()
    {
        if(this.isViewAttached()) {
            getView().showButtonSmartPayment();
        }
    }

    private void updateDebts() {
        if(this.isViewAttached()) {
            getView().showLoading();
        }
        configurationItemInfoModel.getDebts
                (
                        this::onDebtsLoaded,
                        error -> {
                            handleError(error);
                            if (this.isViewAttached()) {
                                getView().hideLoading();
                            }
                        });
    }

    private void onDebtsLoaded(List<AccountPaymentStatus> accountPaymentStatuses) {
        if(this.isViewAttached()) {
            getView().hideLoading();
        }
        // A non-empty list is shown as debts. A null or empty list shows the not-a-debtor message,
        // unless the user info marks the user as a debtor. Without user info the message is always
        // shown.
        if (accountPaymentStatuses != null && !accountPaymentStatuses.isEmpty()) {
            if(this.isViewAttached()) {
                getView().showDebts(new DebtsList(accountPaymentStatuses));
            }
        }
        else if(userInfo !=null)
        {
            DebtorInfo debtorInfo = userInfo.getDebtorInfo();
            if(debtorInfo == null || (debtorInfo != null && !debtorInfo.isDebtor()))
            {
                showMessageNotDebt();
            }
        }
        else {
            showMessageNotDebt();
        }
    }

    private void showMessageNotDebt()
    {
        if(getView() != null) {
            getView().showMessageNotDebt();
        }
    }

    private void onNewsLoaded() {
        // This runs on every news answer and again from the user info callbacks, so adverts and
        // the smart button can be shown more than once.
        if(this.isViewAttached()) {
            getView().showAdverts(cachedAdverts);
            updateSmartButton();
        }

        // checkDebtInfo runs first and may show the debtor message as a side effect. Debts are
        // loaded only if no message was shown, if the flag is off, or if isMoe holds. With isMoe
        // both the message and the debts can appear. Until the user info has answered nothing is
        // decided: its callback runs this method again.
        if (userInfoAnswered && (!checkDebtInfo() || !flagShowMesDebt || LocalRepository.getInstance().isMoe()))
        {
            // Example: a verified debtor with one personal account debt and the flag on.
            // checkDebtInfo shows the message and returns true, so debts load only if isMoe holds.
            // After setFlagShowMesDebt(false), no message appears and debts load.
            updateDebts();
        }
    }

    /**
     * Runs once both the news and the user info have answered; result is false if the user info
     * failed. The result is true only when the message was actually requested.
     */
    private Boolean checkDebtInfo(){
        Boolean result = false;
        // A missing user or user object also gives false, which lets the debts load.
        if(userInfo ==null || userInfo.getUser() ==null)
        {
            return result;
        }

        DebtorInfo debtorInfo = userInfo.getDebtorInfo();
        Boolean isVerified = userInfo.getUser().getIsVerified();
        // isVerified may be null. Boolean.TRUE.equals turns null into false, so an unverified or
        // unknown user never gets the message.
        if (debtorInfo != null && debtorInfo.isDebtor() && flagShowMesDebt
                && isShowMessageDebt(debtorInfo, Boolean.TRUE.equals(isVerified))) {
            result = true;
            if (this.getView() != null) {
                getView().showMessageDebt(debtorInfo);
            }
        }
        return result;
    }

    private boolean isShowMessageDebt(DebtorInfo debtorInfo, Boolean isVerified) {
        // Needs a verified user plus either at least one personal account debt or an overall
        // service debt above zero. For example, no account debts and an overall debt of 0 gives
        // false.
        return isVerified && (!debtorInfo.getPersonalAccountDebts().isEmpty() ||
                (debtorInfo.getServiceOverallDebt() != null && debtorInfo.getServiceOverallDebt() > 0));
    }

    private void showServices() {
        if(this.isViewAttached()) {
            getView().hideLoading();
            getView().showServices(cachedServices);
            // The rate-app link and powered-by label follow flags stored in the local repository,
            // and are shown only together with the services.
            if(LocalRepository.getInstance().isShowRateAppButton())
            {
                getView().showRateAppLink();
            }
            if(LocalRepository.getInstance().isPoweredByVisible())
            {
                getView().showPowered();
            }
        }
    }

    private void resetUnratedRequestsPagination() {
        hasUnratedRequestsToLoad = false;
        unratedRequestsPage = 0;
    }

    /**
     * Loads the next batch of finished requests that are not rated yet and offers to rate them.
     */
    private void getUnratedRequests() {
        // The page index advances on every successful answer, even an empty one. An empty batch
        // shows nothing but still updates hasUnratedRequestsToLoad.
        requestModel.getUnratedRequests(unratedRequestsPage, UNRATED_REQUESTS_PAGE_SIZE, (requests, hasMore) -> {
            hasUnratedRequestsToLoad = hasMore;
            unratedRequestsPage++;
            if (!requests.isEmpty() && isViewAttached()) {
                getView().showUnratedRequests(new ArrayList<>(requests));
            }
        }, error -> handleError(error, true, null));
    }
}
