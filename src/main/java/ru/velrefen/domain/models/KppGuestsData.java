package ru.velrefen.domain.models;

/**
 * Гость заявки на пропуск в теле запроса: машина (CAR) или человек (PERSON).
 */
public class KppGuestsData {
    private String guestType;
    private String fullName;
    private String carNumber;
    private String carModel;

    public KppGuestsData(Transport transport) {
        this.guestType = "CAR";
        this.carNumber = transport.getCarNumber();
        this.carModel = transport.getCarModel();
    }

    public KppGuestsData(Visitor visitor) {
        this.guestType = "PERSON";
        this.fullName = visitor.getFullName();
    }
}
