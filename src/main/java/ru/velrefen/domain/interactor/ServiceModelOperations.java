/*
 * Contract for services. It covers time slots, popular services, and service trees for utilities,
 * a client or a category. It also covers full and system service cards, the configuration item
 * connected to a service, and sending a review with photos. Each result arrives through a listener
 * declared next to its call, and failures go through OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DatesTimeSlot;
import ru.velrefen.domain.models.ReviewData;
import ru.velrefen.domain.models.Service;

public interface ServiceModelOperations extends MVC.ModelOperations {

    interface TimeSlotListener {
        void onTimeSlotsLoaded(List<DatesTimeSlot> timeSlots);
    }

    /**
     * from and to bound the requested slots but are passed as plain strings, not dates.
     */
    void getTimeSlots(long serviceId, String from, String to, TimeSlotListener listener, OnErrorListener errorListener);

    interface PopularServicesListener {
        void onPopularServicesLoaded(List<Service> services);
    }

    void getPopularServices(PopularServicesListener listener, OnErrorListener errorListener);

    interface ServicesListener {
        /**
         * The listener gets a single root Service. getServicesForUtilities and both getServices
         * overloads share it.
         */
        void onServicesLoaded(Service rootService);
    }

    void getServicesForUtilities(ServicesListener listener, OnErrorListener errorListener);

    void getServices(long clientId, ServicesListener listener, OnErrorListener errorListener);

    /**
     * This overload differs from the one above only by the extra categoryId.
     */
    void getServices(long clientId, long categoryId, ServicesListener listener, OnErrorListener errorListener);

    interface ServiceFullInfoListener {
        void onServiceFullInfoLoaded(Service service);
    }

    /**
     * Looked up by numeric id. getSystemServiceInfo below looks services up by a name string and
     * uses a different listener.
     */
    void getServiceFullInfo(long serviceId, ServiceFullInfoListener listener, OnErrorListener errorListener);

    interface ServiceListener {
        void onServiceLoaded(Service service);
    }

    void getSystemServiceInfo(String serviceName, ServiceListener listener, OnErrorListener errorListener);

    interface ConnectedConfigurationItemListener {
        void onConnectedConfigurationItemLoaded(ConfigurationItem configurationItem);
    }

    void getConnectedConfigurationItem(long serviceId, ConnectedConfigurationItemListener listener, OnErrorListener errorListener);

    interface SendReviewListener {
        void onReviewSent();
    }

    /**
     * Photos travel as a list of AttachedFile next to the review data, and success carries no
     * payload.
     */
    void addReview(List<AttachedFile> attachedPhotoFiles, ReviewData reviewData, SendReviewListener listener, OnErrorListener errorListener);
}
