/*
 * Holds an account number, a Long amount and a date string for a request body, all three set
 * together by the constructor; the setters can replace any field later.
 */
package ru.velrefen.domain.models;

/**
 * Тело запросов поиска и добавления лицевого счёта: номер, сумма из квитанции в копейках и
 * период квитанции строкой "yyyy-MM-dd".
 */
public class AccountData {
    private String accountNumber;
    private Long utilitiesBalance;
    private String date;

    /**
     * No field is checked here, so a null amount or a date in another format is stored as given.
     */
    public AccountData(String accountNumber, Long utilitiesBalance, String date) {
        this.accountNumber = accountNumber;
        this.utilitiesBalance = utilitiesBalance;
        this.date = date;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Long getUtilitiesBalance() {
        return utilitiesBalance;
    }

    public void setUtilitiesBalance(Long utilitiesBalance) {
        this.utilitiesBalance = utilitiesBalance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
