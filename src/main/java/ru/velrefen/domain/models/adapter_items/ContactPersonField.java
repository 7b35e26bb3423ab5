package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Request;

/**
 * Row with the contact person's name and phone of a request.
 */
public class ContactPersonField {
    private final Request request;

    public ContactPersonField(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
