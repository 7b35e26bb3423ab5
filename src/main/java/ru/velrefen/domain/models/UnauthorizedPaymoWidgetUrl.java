package ru.velrefen.domain.models;

/**
 * Адрес платёжного виджета для оплаты без входа.
 */
public class UnauthorizedPaymoWidgetUrl {
    private String widgetInstanceUrl;

    public String getWidgetInstanceUrl() {
        return widgetInstanceUrl;
    }
}
