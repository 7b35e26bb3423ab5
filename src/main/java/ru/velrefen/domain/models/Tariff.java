/*
 * Read-only tariff model: id, name and description have no setters, so code outside the class can
 * only read them.
 */
package ru.velrefen.domain.models;

/**
 * Тариф услуги (api/api/tariffs): название и описание.
 */
public class Tariff {
    private long id;
    private String name;
    private String description;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
