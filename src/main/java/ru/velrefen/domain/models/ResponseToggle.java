/*
 * Holds the toggle list exactly as parsed, which may be null.
 */
package ru.velrefen.domain.models;

import java.util.List;

/**
 * Ответ api/mobile/toggles.
 */
public class ResponseToggle {
    private List<Toggle> toggles;

    public List<Toggle> getToggles() {
        return toggles;
    }
}
