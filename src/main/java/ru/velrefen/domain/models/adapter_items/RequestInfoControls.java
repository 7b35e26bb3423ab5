package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * Last row of a request's details: rating, revision and payment controls.
 */
public class RequestInfoControls {
    private final Request request;

    public RequestInfoControls(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
