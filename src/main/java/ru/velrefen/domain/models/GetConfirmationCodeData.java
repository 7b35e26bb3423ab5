package ru.velrefen.domain.models;

/**
 * Тело запроса кода подтверждения старой регистрации.
 */
public class GetConfirmationCodeData {
    private String phone;

    public GetConfirmationCodeData(String phone) {
        this.phone = phone;
    }
}
