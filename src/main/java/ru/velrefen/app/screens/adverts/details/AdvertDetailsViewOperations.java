/*
 * The view side of the news item details screen. Through it the controller shows and hides
 * loading, shows the item, its vote link and its categories, redraws the categories button, and
 * opens a request for a service with its configuration item.
 */
package ru.velrefen.app.screens.adverts.details;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

public interface AdvertDetailsViewOperations extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    void showFullInfo(Advert advert);

    void showVoteUrl(String url);

    void showCategories(List<AdvertCategory> categories, boolean userVerified);

    void updateCategoriesButton();

    void showRequest(Service service, ConfigurationItem configurationItem);
}
