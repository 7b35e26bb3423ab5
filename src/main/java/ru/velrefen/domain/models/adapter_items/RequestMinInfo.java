package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * First row of a request's details: number, date, status and service.
 */
public class RequestMinInfo {
    private final Request request;

    public RequestMinInfo(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
