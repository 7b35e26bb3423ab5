package ru.velrefen.app.screens.requests.list;

import ru.velrefen.R;
import ru.velrefen.app.widgets.EmptyScreenWidget;

/**
 * Requests still in work: waiting, assigned, in progress, rejected or waiting for the tenant.
 */
public class ActualRequestsListFragment extends RequestsListFragment {

    @Override
    protected void bindEmptyScreen(EmptyScreenWidget emptyScreen) {
        emptyScreen.setImage(R.drawable.ic_requests_empty);
        emptyScreen.setText(R.string.requests_empty_actual);
    }

    @Override
    protected RequestsControllerOperations<RequestsListViewOperations> createController() {
        return new ActualRequestsController<>();
    }
}
