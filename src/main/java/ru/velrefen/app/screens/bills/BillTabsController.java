/*
 * Loads what the bill tabs need in a fixed chain, asks the view to show them, and sends analytics
 * events when the current tab changes. Attaching the view first fetches user info to learn whether
 * the user is a debtor. It then fetches the configuration items for the basic item, and then the
 * properties that switch the addresses and requisite tabs on. Each step starts the next from its
 * callback, so the values set earlier are ready when showTabs runs.
 */
package ru.velrefen.app.screens.bills;

import ru.velrefen.app.screens._base.controller.TabsController;
import ru.velrefen.app.screens._base.pager.TabsControllerOperations;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.analytics.AppEvent;

public class BillTabsController<V extends BillsTabsViewOperations> extends TabsController<V> implements TabsControllerOperations<V> {

    /**
     * Left unchanged when configuration items fail to load, so it is still null on a first
     * failure.
     */
    private ConfigurationItem baseConfigurationItem = null;
    /**
     * Stays false when user info carries no debtor info.
     */
    private boolean isDebtor = false;

    @Override
    public void onTakeView(V view, boolean viewAttached) {
        super.onTakeView(view, viewAttached);
        loadUserInfo();
    }

    private void loadUserInfo() {
        // A failure here goes to handleError and ends the chain, so no tabs are shown for this
        // attach.
        new UserModel().getUserInfo(userInfo -> {
            if (userInfo.getDebtorInfo() != null)
                isDebtor = userInfo.getDebtorInfo().isDebtor();
            loadBaseConfigurationItem();
        }, this::handleError);
    }

    private void loadBaseConfigurationItem() {
        // Unlike the other two steps, a failure here still goes on to showBillTabs.
        new ConfigurationItemInfoModel().loadConfigurationItems(configurationItems -> {
            baseConfigurationItem = configurationItems.getBasicConfigurationItem();
            showBillTabs();
        }, error -> showBillTabs());
    }

    private void showBillTabs() {
        new PropertiesModel().getProperties(properties -> {
            if (isViewAttached()) {
                getView().showTabs(properties.isAddressesActive(), properties.isOpenRequisiteActive(), isDebtor, baseConfigurationItem);
            }
        }, this::handleError);
    }

    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        // position is used as an index into the Tabs enum's declaration order, so it must be in
        // range or values() throws; a tab with no case here sends no analytics.
        switch (BillsTabFragment.Tabs.values()[position]) {
            case SUMMARY:
                AnalyticsHelper.trackEvent(new AppEvent.PaymentsAddresses());
                AnalyticsHelper.sendScreenEvent("Адреса");
                AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'", "fin_addresses: Переход на страницу Адреса");
                break;
            case BILLS:
                AnalyticsHelper.trackEvent(new AppEvent.PaymentsServiceBills());
                AnalyticsHelper.sendScreenEvent("Список счетов");
                AnalyticsHelper.sendEvent("Меню 'Финансы'-'Услуги'", "fin_additional: Переход на страницу \"Дополнительные услуги\"");
                break;
            case QR:
                AnalyticsHelper.trackEvent(new AppEvent.PaymentsScanQR());
                AnalyticsHelper.sendScreenEvent("Вкладка QR");
                AnalyticsHelper.sendEvent("Меню 'Финансы'-'QR'", "fin_qr: Переход на вкладку QR");

        }
    }
}
