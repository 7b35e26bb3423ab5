/*
 * Holds one street name, set once by the constructor and never changed.
 */
package ru.velrefen.domain.models;

/**
 * Улица из подсказок адреса.
 */
public class Street {
    private String name;

    public Street(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
