package ru.velrefen.domain.models;

import java.util.List;

/**
 * Блок долгов на главном экране: список сумм к оплате.
 */
public class DebtsList {
    private final List<AccountPaymentStatus> debts;

    public DebtsList(List<AccountPaymentStatus> debts) {
        this.debts = debts;
    }

    public List<AccountPaymentStatus> getDebts() {
        return debts;
    }
}
