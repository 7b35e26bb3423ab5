package ru.velrefen.domain.models.adapter_items;

/**
 * Row with the text the user wrote in a request.
 */
public class RequestComment {
    private final String description;

    public RequestComment(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
