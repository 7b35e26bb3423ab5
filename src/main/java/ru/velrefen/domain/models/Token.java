package ru.velrefen.domain.models;

/**
 * Токен, выданный сервером после входа, регистрации или смены пароля / e-mail.
 */
public class Token {
    private String token;

    public String getToken() {
        return token;
    }
}
