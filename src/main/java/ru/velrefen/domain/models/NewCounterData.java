package ru.velrefen.domain.models;

/**
 * Тело создания или правки счётчика (api/api/v2/client/meters); в дереве не заполняется.
 */
public class NewCounterData {
}
