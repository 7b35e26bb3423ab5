/*
 * Builds the body sent to the server for a new pass request from the app-side NewKppRequestModel.
 * The constructor copies the service and item ids, picks a subject and converts each dynamic
 * field. It chooses visit dates according to the multi-use flag and merges transports and visitors
 * into one guest list. Dates are kept as strings in the server format.
 */
package ru.velrefen.domain.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.velrefen.modern.helpers.DatesHelper;

public class NewKppRequestServerModel {

    private String visitStartDate;
    private String visitEndDate;
    /**
     * Starts empty so the constructor can append to it. The list stays non-null when the request
     * has no transports and no visitors.
     */
    private List<KppGuestsData> guests = new ArrayList<>();
    private String subject;
    private Long serviceId;
    private Long itemId;
    private List<NewDynamicField> dynamicFields;

    public NewKppRequestServerModel(NewKppRequestModel requestModel) {
        serviceId = requestModel.getServiceId();
        // TextUtils.isEmpty covers both null and "", so either case falls back to the service
        // name.
        if (TextUtils.isEmpty(requestModel.getSubject())) {
            subject = requestModel.getServiceName();
        } else {
            subject = requestModel.getSubject();
        }
        if (requestModel.getItem() != null) {
            itemId = requestModel.getItem().getId();
        }
        // Always produces a list, which is empty when the request has no dynamic fields.
        List<NewDynamicField> fields = new ArrayList<>();
        List<ObjectDynamicField> dynamicFields = requestModel.getRequestDynamicFields();
        if (dynamicFields != null) {
            for (int i = 0; i < dynamicFields.size(); i++) {
                fields.add(new NewDynamicField(dynamicFields.get(i)));
            }
        }
        this.dynamicFields = fields;

        // Clears the unused dates on the passed request model itself, so the caller sees the
        // change. A multi-use request keeps its from and to dates and drops the single date;
        // otherwise the reverse happens.
        if (requestModel.getMultiUsed()) {
            requestModel.setWhenDate(null);
        } else {
            requestModel.setFromDate(null);
            requestModel.setToDate(null);
        }

        // Because the from-date was cleared for single use, the start date becomes the single
        // visit date in that case. For multi-use it is the from-date when one is present.
        if (requestModel.getFromDate() != null) {
            setVisitStartDate(requestModel.getFromDate());
        } else {
            setVisitStartDate(requestModel.getWhenDate());
        }

        if (requestModel.getToDate() != null) {
            setVisitEndDate(requestModel.getToDate());
        }

        // Transports are added before visitors, so the guest list keeps that order.
        List<Transport> transports = requestModel.getTransports();
        if (transports != null) {
            for (Transport transport : transports) {
                guests.add(new KppGuestsData(transport));
            }
        }
        List<Visitor> visitors = requestModel.getVisitors();
        if (visitors != null) {
            for (Visitor guest : visitors) {
                guests.add(new KppGuestsData(guest));
            }
        }
    }

    public String getVisitStartDate() {
        return visitStartDate;
    }

    /**
     * Formats the Date through DatesHelper. The String overload below stores its argument
     * unchanged.
     */
    public void setVisitStartDate(Date date) {
        this.visitStartDate = DatesHelper.getFormattedServerDate(date);
    }

    public String getVisitEndDate() {
        return visitEndDate;
    }

    public void setVisitEndDate(Date date) {
        this.visitEndDate = DatesHelper.getFormattedServerDate(date);
    }

    public List<KppGuestsData> getGuests() {
        return guests;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public List<NewDynamicField> getDynamicFields() {
        return dynamicFields;
    }

    public void setDynamicFields(List<NewDynamicField> dynamicFields) {
        this.dynamicFields = dynamicFields;
    }

    public void setVisitStartDate(String visitStartDate) {
        this.visitStartDate = visitStartDate;
    }

    public void setVisitEndDate(String visitEndDate) {
        this.visitEndDate = visitEndDate;
    }

    public void setGuests(List<KppGuestsData> guests) {
        this.guests = guests;
    }
}
