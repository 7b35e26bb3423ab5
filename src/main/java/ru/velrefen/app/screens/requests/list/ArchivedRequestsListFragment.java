/*
 * Adapts the shared requests list to the archive tab. It gives the empty state its own text and
 * builds the controller for archived requests, while paging and display stay in
 * RequestsListFragment.
 */
package ru.velrefen.app.screens.requests.list;

import ru.velrefen.R;
import ru.velrefen.app.widgets.EmptyScreenWidget;

/**
 * Solved and closed requests.
 */
public class ArchivedRequestsListFragment extends RequestsListFragment {

    @Override
    protected void bindEmptyScreen(EmptyScreenWidget emptyScreen) {
        emptyScreen.setImage(R.drawable.ic_requests_empty);
        emptyScreen.setText(R.string.requests_empty_archived);
    }

    @Override
    protected RequestsControllerOperations<RequestsListViewOperations> createController() {
        return new ArchivedRequestsController<>();
    }
}
