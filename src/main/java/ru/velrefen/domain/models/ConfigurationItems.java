package ru.velrefen.domain.models;

/**
 * Ответ api/api/client/information/configuration-items: основной объект (адрес) жильца.
 */
public class ConfigurationItems {
    private ConfigurationItem basicConfigurationItem;

    public ConfigurationItem getBasicConfigurationItem() {
        return basicConfigurationItem;
    }
}
