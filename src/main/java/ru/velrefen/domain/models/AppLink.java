package ru.velrefen.domain.models;

/**
 * Ссылка на приложение в магазине, которой делятся с главного экрана.
 */
public class AppLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
