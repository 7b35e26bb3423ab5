package ru.velrefen.app.screens.adverts.details;

import android.net.Uri;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.Service;

public interface AdvertDetailsControllerOperations<V extends AdvertDetailsViewOperations> extends MVC.ControllerOperations<V> {

    void setAdvertId(long advertId);

    void updateAdvert();

    Advert getAdvert();

    void sendOpenServiceEventToGa();

    void sendOpenFromPushEventToGa();

    void sendCommentsFromPushEventToGa();

    /**
     * Opens the vote page with the user's own hash in place of the link's one.
     */
    void redirectToVote(Uri uri);

    boolean hasCategories();

    void categoriesClicked();

    /**
     * Loads the address the advert's service can be ordered for.
     */
    void getConfigurationItem(long serviceId);

    void showService(Service service);
}
