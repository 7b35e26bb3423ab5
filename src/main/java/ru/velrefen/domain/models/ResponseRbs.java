package ru.velrefen.domain.models;

/**
 * Ответ создания заказа в РБС: адрес платёжной формы.
 */
public class ResponseRbs {
    private String formUrl;

    public String getFormUrl() {
        return formUrl;
    }
}
