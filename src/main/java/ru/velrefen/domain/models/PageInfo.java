package ru.velrefen.domain.models;

import java.util.List;

/**
 * Страница списка с сервера: элементы (results) и есть ли следующая страница (hasMore).
 */
public class PageInfo<T> {
    private List<T> results;
    private boolean hasMore;

    public List<T> getResults() {
        return results;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
