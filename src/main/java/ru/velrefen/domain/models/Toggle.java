/*
 * Read-only model of a server feature toggle: a name, an enabled flag and a list of nested items,
 * each with its own name and flag.
 */
package ru.velrefen.domain.models;

import java.util.List;

/**
 * Переключатель функции с сервера и его вложенные переключатели.
 */
public class Toggle {
    private String name;
    private boolean enabled;
    private List<Item> toggles;

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Returns the list itself rather than a copy, so this toggle sees any change made through it.
     */
    public List<Item> getToggles() {
        return toggles;
    }

    public static class Item {
        private String name;
        private boolean enabled;

        public String getName() {
            return name;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
