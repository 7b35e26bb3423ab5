package ru.velrefen.domain.models;

/**
 * Ответ v2/addresses (подсказки адресов); в дереве не разбирается.
 */
public class AddressesSuggestions {
}
