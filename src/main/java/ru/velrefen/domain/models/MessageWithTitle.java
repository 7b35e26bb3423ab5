/*
 * Immutable pair of dialog title and message text: both are fixed in the constructor and read only
 * through the two getters.
 */
package ru.velrefen.domain.models;

/**
 * Сообщение с заголовком для диалога.
 */
public class MessageWithTitle {
    private final String title;
    private final String message;

    public MessageWithTitle(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
