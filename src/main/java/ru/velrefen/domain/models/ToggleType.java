package ru.velrefen.domain.models;

/**
 * Переключатели функций, приходящие с сервера (api/mobile/toggles). toggleName - имя
 * переключателя на сервере и ключ его сохранённого состояния.
 */
public enum ToggleType {
    ANALYTICS("ANALYTICS"),
    AUTH_COMMON("AUTH_COMMON"),
    PAYMENT_MOE("PAYMENT_MOE");

    private final String toggleName;

    ToggleType(String toggleName) {
        this.toggleName = toggleName;
    }

    public String getToggleName() {
        return toggleName;
    }
}
