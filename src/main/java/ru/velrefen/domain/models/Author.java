package ru.velrefen.domain.models;

/**
 * Автор или редактор комментария к новости.
 */
public class Author {
    private Long id;
    private String fullName;

    public Long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }
}
