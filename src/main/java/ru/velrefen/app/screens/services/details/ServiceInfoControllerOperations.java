/*
 * Declares what a service card screen asks of its controller. It covers the inputs that identify
 * the service and the chosen source, address, date and time slot. It also covers the user's
 * actions: opening the time picker, creating a request with a quantity, opening the contract offer
 * or an image, and reporting a payment that succeeded.
 */
package ru.velrefen.app.screens.services.details;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.TimeSlot;

/**
 * Controller of a service card: ordering, fast order and fast payment.
 */
public interface ServiceInfoControllerOperations<V extends ServiceInfoViewOperations> extends MVC.ControllerOperations<V> {

    void setSource(String source);

    void setAddress(ConfigurationItem item);

    void setSelectedDate(int year, int month, int day);

    void clickTime();

    void initTimeSlotForRequest(String time);

    void setSelectTime(TimeSlot timeSlot);

    void showAdvertisement();

    void setServiceId(long id);

    void setSystemServiceName(String systemServiceName);

    void onShowFullDescriptionClicked();

    Service getService();

    void onCreateRequestClicked(int quantity);

    void onContractOfferClicked();

    void onImageClicked(AttachedFile file);

    void onSuccessDialogShowRequestClicked();

    void onSuccessPayment();
}
