/*
 * Holds the mutable state of a pass request while the user fills it in. Setters store the chosen
 * service, address item, dates and flags, and the guest lists grow through addTransport and
 * addVisitor. The request's dynamic fields are built from the stored service by
 * createDynamicFieldsFromService, so setService has to come first. validateRequestDynamicFields
 * then checks those fields before the request is sent. The guest lists are final and handed out as
 * the same live objects, so changes made through the getters change the model itself.
 */
package ru.velrefen.domain.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Черновик заявки на пропуск: услуга, адрес, даты (одна дата или период для многоразового
 * пропуска), гости (машины и люди) и динамические поля услуги.
 */
public class NewKppRequestModel {
    private Service service;
    private Long serviceId;
    private String serviceName;
    private String subject;
    private double price;
    private ConfigurationItem item;
    /**
     * Starts empty, so validation passes until fields are created. createDynamicFieldsFromService
     * replaces the list rather than clearing it.
     */
    private List<ObjectDynamicField> requestDynamicFields = new ArrayList<>();
    private boolean multiUsed;
    private Date whenDate;
    private Date fromDate;
    private Date toDate;
    /**
     * Final references: only the contents change. hasGuests reads this list and visitors.
     */
    private final List<Transport> transports = new ArrayList<>();
    private final List<Visitor> visitors = new ArrayList<>();
    /**
     * Both permission flags are only stored. Nothing in this class consults them when guests or
     * dates are added, so the caller has to enforce them.
     */
    private boolean reusablePassAllowed;
    private boolean carPassAllowed;
    private boolean creationLoading;

    /**
     * Поля новой заявки - копии динамических полей услуги.
     */
    public void createDynamicFieldsFromService() {
        // A new list replaces the old one, so a list taken earlier from getRequestDynamicFields
        // keeps the previous fields. With no service, or no service fields, the result is empty.
        requestDynamicFields = new ArrayList<>();
        if (service != null && service.getDynamicFields() != null) {
            for (ObjectDynamicField field : service.getDynamicFields()) {
                // Fields come through copyForCreation rather than being shared straight from the
                // service's list.
                requestDynamicFields.add(field.copyForCreation());
            }
        }
    }

    /**
     * Проверяет каждое показываемое поле; true, когда все они заполнены верно.
     */
    public boolean validateRequestDynamicFields() {
        boolean valid = true;
        for (ObjectDynamicField field : requestDynamicFields) {
            // Fields not shown on the tenant form are skipped entirely: they are neither validated
            // nor counted.
            if (field.needsShowOnTenantForm()) {
                // validate() runs before the && so every shown field gets its own validation state
                // even after an earlier one failed. With two invalid fields, both are marked, not
                // just the first.
                field.validate();
                valid = valid && field.isFieldValid();
            }
        }
        // An empty list, or one with no shown fields, yields true.
        return valid;
    }

    public boolean hasGuests() {
        // True when at least one car or one person was added; for example, zero transports and one
        // visitor give true.
        return !transports.isEmpty() || !visitors.isEmpty();
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ConfigurationItem getItem() {
        return item;
    }

    public void setItem(ConfigurationItem item) {
        this.item = item;
    }

    public List<ObjectDynamicField> getRequestDynamicFields() {
        return requestDynamicFields;
    }

    public boolean getMultiUsed() {
        return multiUsed;
    }

    public void setMultiUsed(boolean multiUsed) {
        this.multiUsed = multiUsed;
    }

    public Date getWhenDate() {
        return whenDate;
    }

    public void setWhenDate(Date whenDate) {
        this.whenDate = whenDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * Returns the live list, not a copy, so adding to it has the same effect as addTransport.
     */
    public List<Transport> getTransports() {
        return transports;
    }

    public void addTransport(Transport transport) {
        transports.add(transport);
    }

    /**
     * Same as getTransports: the live list, so callers share it with the model.
     */
    public List<Visitor> getVisitors() {
        return visitors;
    }

    public void addVisitor(Visitor visitor) {
        visitors.add(visitor);
    }

    public boolean getReusablePassAllowed() {
        return reusablePassAllowed;
    }

    public void setReusablePassAllowed(boolean reusablePassAllowed) {
        this.reusablePassAllowed = reusablePassAllowed;
    }

    public boolean getCarPassAllowed() {
        return carPassAllowed;
    }

    public void setCarPassAllowed(boolean carPassAllowed) {
        this.carPassAllowed = carPassAllowed;
    }

    public boolean isCreationLoading() {
        return creationLoading;
    }

    public void setCreationLoading(boolean creationLoading) {
        this.creationLoading = creationLoading;
    }
}
