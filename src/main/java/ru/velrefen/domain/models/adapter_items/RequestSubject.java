package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * Row with the subject of a request.
 */
public class RequestSubject {
    private final Request request;

    public RequestSubject(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
