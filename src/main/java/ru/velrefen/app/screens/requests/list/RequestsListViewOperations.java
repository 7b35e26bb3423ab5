package ru.velrefen.app.screens.requests.list;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Request;

/**
 * View of a paged requests list (current or archived).
 */
public interface RequestsListViewOperations extends PaginationViewOperations<Request> {

    /**
     * Shows the button that creates a request, as the server properties allow.
     */
    void showFastCreationButton(boolean visible);

    /**
     * Points the button at a new request for the given address.
     */
    void setFabListener(ConfigurationItem configurationItem);

    void hideRefreshing();

    void refresh();

    void showEmptyScreen();

    void hideEmptyScreen();
}
