package ru.velrefen.domain.models;

/**
 * Тело включения или выключения уведомлений о новых комментариях к новости.
 */
public class AdvertNotificationsEnabled {
    private boolean enabled;

    public AdvertNotificationsEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
