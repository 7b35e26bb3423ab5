/*
 * Copies the five address values out of a RegistrationData once, at construction.
 */
package ru.velrefen.domain.models;

/**
 * Тело проверки владельца по адресу из формы регистрации. number - номер квартиры.
 */
public class CheckOwnerData {
    private String city;
    private String street;
    private String house;
    private String housing;
    private String number;

    /**
     * A snapshot taken at construction. Later edits to registrationData do not reach this object.
     */
    public CheckOwnerData(RegistrationData registrationData) {
        this.city = registrationData.getCity();
        this.street = registrationData.getStreet();
        this.house = registrationData.getHouse();
        this.housing = registrationData.getHousing();
        this.number = registrationData.getNumber();
    }

    /**
     * There is no getter for number, so the apartment number is only read when the object is
     * serialized.
     */
    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getHousing() {
        return housing;
    }
}
