/*
 * Wraps several fast orders into one object so they can be sent together.
 */
package ru.velrefen.domain.models;

import java.util.List;

/**
 * Тело быстрого заказа нескольких услуг.
 */
public class RequestIdFastOrderList {
    private List<RequestIdFastOrder> orders;

    public RequestIdFastOrderList(List<RequestIdFastOrder> orders) {
        this.orders = orders;
    }
}
