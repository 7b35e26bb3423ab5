package ru.velrefen.domain.models;

/**
 * Заявка на подключение, когда адрес или счёт не найден: имя, фамилия, телефон и e-mail.
 */
public class RequestRegistrationData {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;

    public RequestRegistrationData(String firstName, String lastName, String phone, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
    }
}
