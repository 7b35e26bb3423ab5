package ru.velrefen.domain.models;

/**
 * Юридическое название управляющей компании (для текстов соглашений).
 */
public class LegalName {
    private String name;

    public String getName() {
        return name;
    }
}
