package ru.velrefen.domain.models;

/**
 * Тело правки счётчика (api/api/v2/client/meters/{meterId}/update); в дереве не заполняется.
 */
public class EditCounterData {
}
