package ru.velrefen.domain.models;

/**
 * Статус ответа входа через ЕСИА (EsiaAuth.status).
 */
public enum EsiaStatus {
    TENANT_LOGGED_IN("TENANT_LOGGED_IN");

    private final String value;

    EsiaStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
