package ru.velrefen.domain.models;

/**
 * Ответ поиска машины по номеру (api/api/cars/by-number); в дереве не разбирается.
 */
public class TransportServerModel {
}
