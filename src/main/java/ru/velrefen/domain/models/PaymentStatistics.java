package ru.velrefen.domain.models;

/**
 * Ответ api/api/users/payment_statistics: лицевой счёт объекта после оплаты.
 */
public class PaymentStatistics {
    private PersonalAccount personalAccount;

    public PersonalAccount getPersonalAccount() {
        return personalAccount;
    }
}
