package ru.velrefen.domain.models;

/**
 * Тело поиска лицевых счетов: введённый вручную номер счёта.
 */
public class FindAccountsData {
    private String accountNumber;

    public FindAccountsData(RegistrationData registrationData) {
        this.accountNumber = registrationData.getManualAccountNumber();
    }
}
