package ru.velrefen.domain.models.adapter_items;

import java.util.Objects;

/**
 * Year header in a list grouped by year. Two separators of the same year are equal, so a list or
 * set can tell whether the year already has one.
 */
public class YearSeparator {
    private final String year;

    public YearSeparator(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(year, ((YearSeparator) o).year);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(year);
    }
}
