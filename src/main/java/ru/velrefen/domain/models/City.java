/*
 * Holds one city name, set by the constructor.
 */
package ru.velrefen.domain.models;

/**
 * Город из подсказок адреса.
 */
public class City {
    private String name;

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
