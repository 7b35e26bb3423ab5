package ru.velrefen.domain.models;

/**
 * Вложенные переключатели (Toggle.Item). toggleName - имя на сервере и ключ сохранённого
 * состояния.
 */
public enum ToggleSubType {
    BIOMETRY("BIOMETRY"),
    AMPLITUDE("AMPLITUDE");

    private final String toggleName;

    ToggleSubType(String toggleName) {
        this.toggleName = toggleName;
    }

    public String getToggleName() {
        return toggleName;
    }
}
