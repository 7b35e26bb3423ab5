package ru.velrefen.domain.models;

/**
 * Вид оплаты через РБС: по одному счёту или общая по нескольким.
 */
public enum TypePayment {
    UTILITIES,
    UTILITIES_WITH_INSURANCE,
    REPAIR,
    COMMON_BY_ACCOUNTS,
    COMMON_UTILITIES,
    COMMON_REPAIRS
}
