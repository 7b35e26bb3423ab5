package ru.velrefen.domain.models;

/**
 * Результат глобального поиска; в дереве не разбирается.
 */
public class SearchResult {
}
