package ru.velrefen.domain.models;

/**
 * Ответ api/api/client/information/v2/debt: счётчики для значка раздела «Финансы».
 */
public class Debts {
    private int debtsCount;
    private int billsCount;

    /**
     * Сколько долгов (ЖКУ или капремонт по адресу) не оплачено.
     */
    public int getDebtsCount() {
        return debtsCount;
    }

    /**
     * Сколько счетов за услуги ждут оплаты.
     */
    public int getBillsCount() {
        return billsCount;
    }
}
