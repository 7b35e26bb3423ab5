package ru.velrefen.domain.models;

/**
 * Промо-предложение после оплаты; в дереве не разбирается.
 */
public class PaymentPromo {
}
