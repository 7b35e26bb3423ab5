package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * Row with the product and its count ordered in a request.
 */
public class RequestItemsInfo {
    private final Request request;

    public RequestItemsInfo(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
