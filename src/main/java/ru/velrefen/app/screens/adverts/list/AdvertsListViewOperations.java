/*
 * View contract of the news list: besides paged news items, it takes stopping the refresh, the
 * selected category's picture, the categories panel, the title, the private category notice and
 * redrawing the categories button.
 */
package ru.velrefen.app.screens.adverts.list;

import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;

interface AdvertsListViewOperations extends PaginationViewOperations<Advert> {

    void hideRefreshing();

    void showSelectedCategoryPicture(AdvertCategory category);

    void showCategories(List<AdvertCategory> categories, boolean userVerified);

    void setTitle(String title);

    /**
     * The category is only for verified users, who this user is not.
     */
    void showPrivateCategories(AdvertCategory category);

    void updateCategoriesButton();
}
