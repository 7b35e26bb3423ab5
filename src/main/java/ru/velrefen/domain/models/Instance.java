package ru.velrefen.domain.models;

/**
 * Инстанс бэкенда, выданный роутером: адрес его API.
 */
public class Instance {
    private String url;

    public String getUrl() {
        return url;
    }
}
