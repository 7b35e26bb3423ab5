package ru.velrefen.app.screens.requests.new_request;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DatesTimeSlot;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.TimeSlot;

/**
 * View of the new request form.
 */
public interface NewRequestViewOperations extends MVC.ViewOperations {

    /**
     * The service is closed to debtors and the user is one.
     */
    void showDebtInfo();

    /**
     * Shows the form, hidden until the service and the user are loaded.
     */
    void setVisibleScreen();

    /**
     * Shows the date and time slot row: the days with slots, the chosen day and time.
     */
    void initCalendar(List<DatesTimeSlot> timeSlots, DatesTimeSlot datesTimeSlot, TimeSlot timeSlot);

    /**
     * Shows the form of the request; the address is given only where its account number prefills
     * a field.
     */
    void showRequestInfo(Request request, ConfigurationItem cachedConfigurationItem);

    void showAddPhotoError();

    void updateObjectDynamicField(ObjectDynamicField objectDynamicField);

    void closeWithSuccess(Request request);

    void setSendButtonEnabled(boolean enabled);

    /**
     * Opens a page the tenant must see, in the browser.
     */
    void showMustUrl(String url);
}
