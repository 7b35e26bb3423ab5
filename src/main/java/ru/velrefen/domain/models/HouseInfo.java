package ru.velrefen.domain.models;

/**
 * Ответ api/api/client/information/configuration-items/{itemId}/info; в дереве не разбирается.
 */
public class HouseInfo {
}
