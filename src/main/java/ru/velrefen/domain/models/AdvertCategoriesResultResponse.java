/*
 * Wraps the list of category entries, each of which wraps one AdvertCategory.
 */
package ru.velrefen.domain.models;

import java.util.List;

/**
 * Ответ api/api/news/categories.
 */
public class AdvertCategoriesResultResponse {
    private List<AdvertCategoryResponse> results;

    public List<AdvertCategoryResponse> getResults() {
        return results;
    }
}
