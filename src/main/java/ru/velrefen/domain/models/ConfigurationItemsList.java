package ru.velrefen.domain.models;

import java.util.List;

/**
 * Ответ api/api/client/information/configuration-items/list: объекты (адреса) жильца, подтверждён
 * ли жилец и сводка долгов по всем счетам.
 */
public class ConfigurationItemsList {
    private List<ConfigurationItem> configurationItems;
    private boolean isVerified;
    private SummaryAccountsStatus summary;

    public List<ConfigurationItem> getConfigurationItems() {
        return configurationItems;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public SummaryAccountsStatus getSummary() {
        return summary;
    }
}
