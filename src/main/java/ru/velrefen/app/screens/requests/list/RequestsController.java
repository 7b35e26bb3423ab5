/*
 * Shared base for the request list controllers. It builds the request model, and on each view
 * attach it creates the service model and fetches properties that decide whether the fast-creation
 * button is shown. Subclasses supply loadPage and append each page to cachedRequests. refresh and
 * reloadPages wrap the paging base with the loading indicators.
 */
package ru.velrefen.app.screens.requests.list;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.models.Properties;
import ru.velrefen.domain.models.Request;

abstract class RequestsController<V extends RequestsListViewOperations> extends PaginationController<Request, V> implements RequestsControllerOperations<V> {

    /**
     * Package-visible so the subclasses can append every loaded page.
     */
    List<Request> cachedRequests = new ArrayList<>();
    protected RequestModelOperations requestModel;
    private ServiceModel serviceModel;

    public RequestsController() {
        requestModel = new RequestModel();
    }

    @Override
    public void onTakeView(V view, boolean restored) {
        super.onTakeView(view, restored);

        // getConfigurationItem uses this model, so it must be called only after a view has been
        // taken.
        serviceModel = new ServiceModel();

        loadProperties();
    }

    private void loadProperties() {
        PropertiesModel model = new PropertiesModel();
        model.getProperties(this::onPropertiesLoaded, this::handleError);
    }

    private void onPropertiesLoaded(Properties properties) {
        if (isViewAttached()) {
            getView().showFastCreationButton(properties.isFastTicketCreationUIEnable());
        }
    }

    @Override
    public void reloadPages() {
        if (isViewAttached()) {
            getView().showLoading();
        }
        super.reloadPages();
    }

    @Override
    public void refresh() {
        if (isViewAttached()) {
            getView().hideRefreshing();
            if (!isPageLoading()) {
                reloadPages();
            }
        }
    }
    @Override
    public void getConfigurationItem() {
        // The item reaches the view only when it is non-null and a view is attached; otherwise the
        // button keeps its default action.
        serviceModel.getConnectedConfigurationItem(6L, item -> {
            if (item != null && isViewAttached()) {
                getView().setFabListener(item);
            }
        }, error -> handleError(error));
    }
}
