package ru.velrefen.domain.models.adapter_items;

import java.util.Date;

/**
 * Row with the planned completion date of a request.
 */
public class DeadlineDate {
    private final Date date;

    public DeadlineDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
