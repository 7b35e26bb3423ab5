package ru.velrefen.app.screens.services.details;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DatesTimeSlot;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.TimeSlot;

/**
 * View of a service card.
 */
public interface ServiceInfoViewOperations extends MVC.ViewOperations {

    void openTimePicker(List<TimeSlot> timeSlots, TimeSlot currentTimeSlot);

    /**
     * Shows the chosen day and time of a calendar service, and the days that have slots.
     */
    void initCalendar(String date, String time, List<DatesTimeSlot> timeSlots);

    void showMustUrl(String url);

    void showServiceInfo(Service service);

    /**
     * The service is closed to debtors and the user is one.
     */
    void showDebtInfo();

    void openKppRequestScreen(long serviceId, ConfigurationItem configurationItem);

    void openNewRequestScreen(long serviceId, boolean animate);

    void openNewRequestScreen(String systemServiceName, boolean animate);

    void showPayScreen(PaymentInfo paymentInfo, Invoice invoice);

    void onFastRequestCreate(int requestId);

    void openContractOffer(String contractOfferLink);

    /**
     * Opens a downloaded picture, given its local path.
     */
    void openImage(String path);

    void openRequestScreen(int requestId);

    void openSuccessInvoiceScreen(long invoiceId);
}
