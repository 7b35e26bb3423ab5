package ru.velrefen.domain.models;

/**
 * Быстрый заказ услуги: услуга, количество и, для услуг с календарём, выбранное время.
 */
public class RequestIdFastOrder {
    private long serviceId;
    private int quantity;
    private DateRequest timeSlot;

    public RequestIdFastOrder(long serviceId, int quantity, DateRequest timeSlot) {
        this.serviceId = serviceId;
        this.quantity = quantity;
        this.timeSlot = timeSlot;
    }

    public RequestIdFastOrder(long serviceId, int quantity) {
        this.serviceId = serviceId;
        this.quantity = quantity;
    }
}
