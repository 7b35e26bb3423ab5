package ru.velrefen.domain.models.adapter_items;

/**
 * Description of a tariff, shown under its expanded header.
 */
public class TariffDescription {
    private final String description;

    public TariffDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
