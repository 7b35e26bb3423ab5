package ru.velrefen.domain.models;

/**
 * Счётчик уведомлений по заявкам (api/api/client/information/notifies/count); в дереве не разбирается.
 */
public class RequestsNotification {
}
