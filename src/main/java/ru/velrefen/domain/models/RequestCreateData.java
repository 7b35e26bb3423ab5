/*
 * Builds the service-request body from a Request draft by copying the fields the server needs when
 * creating it. The item is reduced to its id, and the dynamic fields become NewDynamicField
 * entries.
 */
package ru.velrefen.domain.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Часть "ticket" запроса новой заявки на услугу, собранная из черновика заявки; фотографии и
 * файлы идут отдельными частями.
 */
public class RequestCreateData {
    private Long serviceId;
    private Long itemId;
    private String subject;
    private String description;
    private int serviceProductCount;
    private String contactPersonName;
    private String contactPersonPhone;
    private Integer parentRequestId;
    private DateRequest slotReservationForm;
    private List<NewDynamicField> dynamicFields = new ArrayList<>();

    public RequestCreateData(Request request) {
        this.serviceId = request.getServiceId();
        // Without a selected item, itemId stays null.
        if (request.getItem() != null) {
            this.itemId = request.getItem().getId();
        }
        this.subject = request.getSubject();
        this.description = request.getDescription();
        this.serviceProductCount = request.getServiceProductCount();
        this.contactPersonName = request.getContactPersonName();
        this.contactPersonPhone = request.getContactPersonPhone();
        this.parentRequestId = request.getParentRequestId();
        this.slotReservationForm = request.getSlotReservationForm();
        // Only fields from getVisibleObjectDynamicFields are sent, in fieldOrder order. Fields the
        // tenant form cannot show are left out, and the list stays empty when the draft has none.
        for (ObjectDynamicField field : request.getVisibleObjectDynamicFields()) {
            dynamicFields.add(new NewDynamicField(field));
        }
    }
}
