package ru.velrefen.domain.models;

/**
 * Оборотная ведомость лицевого счёта за месяц (month с 1), суммы в рублях. Отрицательное
 * сальдо на конец месяца - долг.
 */
public class TurnoverStatement {
    private int year;
    private int month;
    private double balanceStart;
    private double accrualsAmount;
    private double paymentAmount;
    private double balanceEnd;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public double getBalanceStart() {
        return balanceStart;
    }

    public double getAccrualsAmount() {
        return accrualsAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public double getBalanceEnd() {
        return balanceEnd;
    }
}
