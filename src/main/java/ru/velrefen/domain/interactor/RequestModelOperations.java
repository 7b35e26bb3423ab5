/*
 * Contract for service requests. It covers paged actual, archived and unrated lists, single
 * requests, rating, creation, a request's invoices and photos, and two fast flows. One fast flow
 * pays for a service and the other creates orders for an item. Calls return nothing: results come
 * through the listener passed with them, and failures go through OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.DateRequest;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.RateInfo;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.RequestIdFastOrder;
import ru.velrefen.repository.models.FastTicketResponse;

public interface RequestModelOperations extends MVC.ModelOperations {

    interface RequestsListener {
        void onRequestsLoaded(List<Request> requests, boolean hasMore);
    }

    void getActualRequests(int page, int size, RequestsListener listener, OnErrorListener errorListener);

    /**
     * Shares RequestsListener and the page/size paging with getActualRequests.
     */
    void getArchivedRequests(int page, int size, RequestsListener listener, OnErrorListener errorListener);

    /**
     * Finished requests the tenant has not rated yet (the dashboard's rating prompt).
     */
    void getUnratedRequests(int page, int size, RequestsListener listener, OnErrorListener errorListener);

    interface RequestListener {
        void onRequestLoaded(Request request);
    }

    void getRequestInfo(long requestId, RequestListener listener, OnErrorListener errorListener);

    /**
     * Rating answers with a Request, through the same listener as getRequestInfo.
     */
    void setRequestRating(long requestId, RateInfo rateInfo, RequestListener listener, OnErrorListener errorListener);

    /**
     * The listener gets the created request, or null when the server answered without a body.
     */
    void createRequest(Request request, RequestListener listener, OnErrorListener errorListener);

    interface RequestInvoicesListener {
        void onRequestInvoicesLoaded(List<Invoice> invoices, boolean hasMore);
    }

    /**
     * Takes no paging arguments, yet the listener still receives a hasMore flag.
     */
    void getRequestInvoices(long requestId, RequestInvoicesListener listener, OnErrorListener errorListener);

    interface PhotosListener {
        void onPhotosLoaded(List<AttachedFile> files);
    }

    void getPhotos(long requestId, PhotosListener listener, OnErrorListener errorListener);

    interface InvoiceListener {
        void onInvoiceLoaded(Invoice invoice);
    }

    /**
     * The service id goes with a quantity and a DateRequest slot. The result is an Invoice, not a
     * Request.
     */
    void fastPayRequest(long serviceId, int quantity, DateRequest timeSlot, InvoiceListener listener, OnErrorListener errorListener);

    interface FastTicketListener {
        void onFastTicketCreated(FastTicketResponse ticket);
    }

    /**
     * Answers with a FastTicketResponse from the repository models package, not with a domain
     * model.
     */
    void fastCreateRequest(long itemId, List<RequestIdFastOrder> orders, FastTicketListener listener, OnErrorListener errorListener);

    /**
     * Reports success only through OnSuccessListener, with no data.
     */
    void disableUnratedRequestNotification(OnSuccessListener listener, OnErrorListener errorListener);
}
