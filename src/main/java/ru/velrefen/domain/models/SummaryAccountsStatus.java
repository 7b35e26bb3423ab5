package ru.velrefen.domain.models;

/**
 * Сводка долгов по всем счетам жильца: общий долг, долг за коммунальные услуги и за капремонт.
 */
public class SummaryAccountsStatus {
    private AccountPaymentStatus total;
    private AccountPaymentStatus utilities;
    private AccountPaymentStatus repair;

    /**
     * Отмечает каждую из трёх сумм признаком должника.
     */
    public void addInfoDebtor(boolean isDebtor) {
        if (total != null) total.setIsDebtor(isDebtor);
        if (utilities != null) utilities.setIsDebtor(isDebtor);
        if (repair != null) repair.setIsDebtor(isDebtor);
    }

    public boolean hasTotalDebt() {
        return hasDebt(total);
    }

    public boolean hasUtilitiesDebt() {
        return hasDebt(utilities);
    }

    public boolean hasRepairDebt() {
        return hasDebt(repair);
    }

    /**
     * Долг есть, когда сумма не оплачена и меньше нуля (долг приходит отрицательным балансом).
     */
    private static boolean hasDebt(AccountPaymentStatus status) {
        return status != null && !status.isPaid() && status.getSum() < 0;
    }

    public AccountPaymentStatus getTotal() {
        return total;
    }

    public AccountPaymentStatus getUtilities() {
        return utilities;
    }

    public AccountPaymentStatus getRepair() {
        return repair;
    }
}
