package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * Row with the visit dates of a pass (KPP) request.
 */
public class KppRequestDates {
    private final Request request;

    public KppRequestDates(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
