/*
 * The operations the pass request screen calls on its controller, typed to a view of the pass
 * form: choosing the service by id or by system name, choosing an address, setting the single date
 * or the from and to dates and whether the pass is multi-use, adding, editing and deleting
 * visitors and cars, setting the subject, handling the photos of dynamic fields, and sending the
 * request with createRequest.
 */
package ru.velrefen.app.screens.requests.new_kpp_request;

import android.net.Uri;

import java.util.Date;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;

/**
 * Controller of the pass (KPP) request form.
 */
public interface NewKppRequestControllerOperations<V extends NewKppRequestViewOperations> extends MVC.ControllerOperations<V> {

    void setSource(String source);

    void setServiceId(long id);

    void setSystemServiceName(String serviceName);

    void selectAddress(ConfigurationItem configurationItem);

    void onAddressInputClicked();

    Service getService();

    boolean canAddNewVisitor();

    void setWhenDate(Date date);

    void setFromDate(Date date);

    void setToDate(Date date);

    void setMultiUsed(boolean multiUsed);

    /**
     * The visitor methods each take a Visitor, and the Transport methods below mirror them for
     * cars.
     */
    void onEditVisitorSelected(Visitor visitor);

    void addVisitor(Visitor visitor);

    void editVisitor(Visitor visitor);

    void deleteVisitor(Visitor visitor);

    void onEditTransportSelected(Transport transport);

    void addTransport(Transport transport);

    void editTransport(Transport transport);

    void deleteTransport(Transport transport);

    void showAdvertisement();

    void setSubject(String subject);

    void addDynamicPhoto(Uri data);

    void setNewPhotoPath(String newPhotoPath);

    void setLastClickedDynamicImage(ObjectDynamicField objectDynamicField);

    void removeDynamicImage(ObjectDynamicField objectDynamicField);

    String getNewPhotoPath();

    void createRequest();
}
