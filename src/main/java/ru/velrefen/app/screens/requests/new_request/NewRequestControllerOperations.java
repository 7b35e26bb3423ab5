/*
 * The operations the new request screen calls on its controller: choosing the service by id or by
 * system name, setting the address, date, time slot, subject and parent request, attaching photos,
 * files and photos of dynamic fields, reading the pending photo path and the photo counts and
 * limits, and sending the request with createRequest.
 */
package ru.velrefen.app.screens.requests.new_request;

import android.net.Uri;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.TimeSlot;

/**
 * Controller of the new request form.
 */
public interface NewRequestControllerOperations<V extends NewRequestViewOperations> extends MVC.ControllerOperations<V> {

    void setSource(String source);

    void setServiceId(long serviceId);

    void setSystemServiceName(String serviceName);

    void setAddress(ConfigurationItem address);

    void setSelectDate(int year, int monthOfYear, int dayOfMonth);

    void setSelectTime(TimeSlot timeSlot);

    void setSubject(String subject);

    /**
     * The request this one sends back for revision.
     */
    void setParentRequestId(int parentRequestId);

    void addPhoto(Uri uri);

    void addFile(Uri uri);

    void addDynamicPhoto(Uri uri);

    void removePhoto(AttachedFile attachedPhotoFile);

    int getAddedPhotosCount();

    void setNewPhotoPath(String path);

    void setLastClickedDynamicImage(ObjectDynamicField objectDynamicField);

    void removeDynamicImage(ObjectDynamicField objectDynamicField);

    String getNewPhotoPath();

    Request getRequest();

    void createRequest(int itemsCount);

    void showAdvertisement();

    int getMaxCountFile();
}
