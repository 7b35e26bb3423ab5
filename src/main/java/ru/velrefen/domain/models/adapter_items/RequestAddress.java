package ru.velrefen.domain.models.adapter_items;

/**
 * Row with the address a request is made for.
 */
public class RequestAddress {
    private final String address;

    public RequestAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
