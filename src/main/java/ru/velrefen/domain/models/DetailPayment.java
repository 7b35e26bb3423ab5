package ru.velrefen.domain.models;

import java.util.List;

/**
 * Детализация начислений по лицевому счёту за месяц: строки по услугам.
 */
public class DetailPayment {
    private List<ChargeDetail> details;

    public List<ChargeDetail> getDetails() {
        return details;
    }
}
