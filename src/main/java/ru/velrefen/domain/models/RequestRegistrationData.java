package ru.velrefen.domain.models;

/**
 * Заявка на подключение, когда адрес или счёт не найден: имя, фамилия, телефон, e-mail и адрес.
 */
public class RequestRegistrationData {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String address;

    public RequestRegistrationData(String firstName, String lastName, String phone, String email, String address) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.address = address;
    }
}
