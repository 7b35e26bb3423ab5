/*
 * Controller contract of the news list: paging from PaginationControllerOperations, plus
 * pull-to-refresh, the categories toolbar button and choosing a category.
 */
package ru.velrefen.app.screens.adverts.list;

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations;
import ru.velrefen.domain.models.AdvertCategory;

interface AdvertsControllerOperations<V extends AdvertsListViewOperations> extends PaginationControllerOperations<V> {

    void refresh();

    boolean hasCategories();

    void categoriesClicked();

    void setSelectedCategory(AdvertCategory category);
}
