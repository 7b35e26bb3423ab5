package ru.velrefen.domain.models.adapter_items;

import java.util.Date;

/**
 * Month header in a list grouped by month; any date inside the month stands for it.
 */
public class Month {
    private final Date date;

    public Month(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
