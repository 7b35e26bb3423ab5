package ru.velrefen.app.screens.main;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Debts;
import ru.velrefen.domain.models.RequestsNotification;

/**
 * View of the main screen: shows the badge counters the controller loads.
 */
interface MainViewOperations extends MVC.ViewOperations {

    void onDebtsNotificationsLoaded(Debts debts);

    void onRequestsNotificationsLoaded(List<RequestsNotification> notifications);
}
