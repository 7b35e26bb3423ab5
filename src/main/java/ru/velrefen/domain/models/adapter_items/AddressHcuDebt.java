package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Summary row with the utilities debt of one address.
 */
public class AddressHcuDebt {
    private final ConfigurationItem configurationItem;

    public AddressHcuDebt(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    public ConfigurationItem getConfigurationItem() {
        return configurationItem;
    }
}
