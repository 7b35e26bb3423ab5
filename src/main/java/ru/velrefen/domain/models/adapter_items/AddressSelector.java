package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Address row that lets the user pick another address; it shows the selected one.
 */
public class AddressSelector {
    private final ConfigurationItem configurationItem;

    public AddressSelector(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    public ConfigurationItem getConfigurationItem() {
        return configurationItem;
    }
}
