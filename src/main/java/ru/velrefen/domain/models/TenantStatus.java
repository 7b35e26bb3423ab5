package ru.velrefen.domain.models;

/**
 * Статус жильца по телефону или e-mail. При reregistrationRequired token - временный токен для
 * перерегистрации.
 */
public class TenantStatus {
    private boolean reregistrationRequired;
    private String token;

    public boolean getReregistrationRequired() {
        return reregistrationRequired;
    }

    public String getToken() {
        return token;
    }
}
