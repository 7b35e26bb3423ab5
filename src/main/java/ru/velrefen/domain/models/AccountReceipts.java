package ru.velrefen.domain.models;

/**
 * Ответ api/api/client/information/configuration-items/receipts; в дереве не разбирается.
 */
public class AccountReceipts {
}
