package ru.velrefen.domain.models.adapter_items;

/**
 * Title row at the top of the charge details or of the tariffs.
 */
public class HeadDataInfo {
    private final String title;

    public HeadDataInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
