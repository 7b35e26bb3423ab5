/*
 * Declares the operations the dashboard view calls on its controller. It extends the shared MVC
 * controller contract and only names the calls. It covers the debtor-message flag, the
 * unrated-requests prompt, service taps, debt payment, reloading news and services, full refresh,
 * paying one account and loading the app link.
 */
package ru.velrefen.app.screens.dashboard;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.data.ModelError;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.Service;

/**
 * Controller of the dashboard: news, popular services, debts, payments and the unrated-requests
 * prompt.
 */
interface DashboardControllerOperations<V extends DashboardViewOperations> extends MVC.ControllerOperations<V> {

    void setFlagShowMesDebt(Boolean flagShowMesDebt);

    void onUnratedRequestCloseClicked();

    void onUnratedRequestNeverAskClicked();

    void onUnratedRequestAllRated();

    void onServiceClicked(Service service);

    /**
     * The balance is a boxed Double, so callers may pass null.
     */
    void onClickPaymentDebt(Double balance);

    void updateNews();

    void updateServices();

    void refresh();

    void pay(AccountPaymentStatus accountPaymentStatus);

    void loadAppLink();

    @Override
    void handleError(ModelError error);
}
