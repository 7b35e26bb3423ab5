/*
 * Fetches debt counters and request notifications. Each result comes through its own listener, and
 * failures go to OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Debts;
import ru.velrefen.domain.models.RequestsNotification;

public interface NotificationsModelOperations extends MVC.ModelOperations {

    interface DebtsCountersListener {
        /**
         * Debts arrive as one aggregate object, not as a list like the notifications below.
         */
        void onDebtsCountersLoaded(Debts debts);
    }

    void getDebtsCounters(DebtsCountersListener listener, OnErrorListener errorListener);

    interface RequestsNotificationsListener {
        void onRequestsNotificationsLoaded(List<RequestsNotification> notifications);
    }

    void getRequestsNotifications(RequestsNotificationsListener listener, OnErrorListener errorListener);
}
