/*
 * Holds a ConfigurationItem and a PaymentInfo.Type that are set once in the constructor and
 * afterwards only read back through the getters.
 */
package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Header row of the receipts of one address and payment type.
 */
public class ReceiptInfo {
    private final ConfigurationItem configurationItem;
    private final PaymentInfo.Type serviceType;

    /**
     * Neither argument is checked, so a null is stored and returned as given.
     */
    public ReceiptInfo(ConfigurationItem configurationItem, PaymentInfo.Type serviceType) {
        this.configurationItem = configurationItem;
        this.serviceType = serviceType;
    }

    public ConfigurationItem getConfigurationItem() {
        return configurationItem;
    }

    public PaymentInfo.Type getServiceType() {
        return serviceType;
    }
}
