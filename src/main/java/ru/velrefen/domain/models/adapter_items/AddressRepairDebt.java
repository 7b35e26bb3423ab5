package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Summary row with the repair debt of one address.
 */
public class AddressRepairDebt {
    private final ConfigurationItem configurationItem;

    public AddressRepairDebt(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    public ConfigurationItem getConfigurationItem() {
        return configurationItem;
    }
}
