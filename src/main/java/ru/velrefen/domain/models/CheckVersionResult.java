package ru.velrefen.domain.models;

/**
 * Ответ старой проверки версии (api/api/configurations/check_version); в дереве не разбирается.
 */
public class CheckVersionResult {
}
