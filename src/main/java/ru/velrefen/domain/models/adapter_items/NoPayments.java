package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.PaymentInfo;

/**
 * Row shown when an address has no payments of the given type.
 */
public class NoPayments {
    private final PaymentInfo.Type serviceType;

    public NoPayments(PaymentInfo.Type serviceType) {
        this.serviceType = serviceType;
    }

    public PaymentInfo.Type getServiceType() {
        return serviceType;
    }
}
