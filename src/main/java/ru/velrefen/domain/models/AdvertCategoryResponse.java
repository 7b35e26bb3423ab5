/*
 * Single list entry that wraps one AdvertCategory.
 */
package ru.velrefen.domain.models;

/**
 * Элемент списка категорий новостей.
 */
public class AdvertCategoryResponse {
    private AdvertCategory category;

    public AdvertCategory getCategory() {
        return category;
    }
}
