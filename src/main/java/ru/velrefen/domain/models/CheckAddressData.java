package ru.velrefen.domain.models;

/**
 * Тело проверки адреса при регистрации: город, улица, дом, корпус и квартира.
 */
public class CheckAddressData {
    private String city;
    private String street;
    private String house;
    private String housing;
    private String apartment;

    public CheckAddressData(String city, String street, String house, String housing, String apartment) {
        this.city = city;
        this.street = street;
        this.house = house;
        this.housing = housing;
        this.apartment = apartment;
    }
}
