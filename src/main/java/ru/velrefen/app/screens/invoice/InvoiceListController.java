/*
 * Loads invoices page by page for the invoice list view, building on the shared pagination
 * controller that drives page numbers and loading state. Each page request asks the invoice model
 * for DEFAULT_PAGE_SIZE billings and passes them to the supplied loader along with whether all are
 * loaded. Success and failure both stop the pull-to-refresh spinner. A refresh reloads only when
 * no page request is in flight.
 */
package ru.velrefen.app.screens.invoice;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.InvoiceModel;
import ru.velrefen.domain.interactor.InvoiceModelOperations;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.user.UserInfo;

public class InvoiceListController<V extends InvoiceListViewOperations> extends PaginationController<Invoice, V> implements InvoiceListControllerOperations<V> {

    private final InvoiceModelOperations paymentModel = new InvoiceModel();
    private UserInfo userInfo;

    @Override
    public void onTakeView(V view, boolean viewRecreated) {
        super.onTakeView(view, viewRecreated);
    }


    private void loadBaseConfigurationItem() {
        ConfigurationItemInfoModel configurationItemInfoModel = new ConfigurationItemInfoModel();
        configurationItemInfoModel.loadConfigurationItems(configurationItems -> {
            if (isViewAttached()) {
                getView().setLayoutDebtorVisible();
                getView().showBaseConfigurationItem(configurationItems.getBasicConfigurationItem());
            }
        }, error -> {
            getView().showIconMessage(error.getMessage());
        });
    }

    @Override
    public void loadPage(int pageNumber, ItemsLoader<Invoice> pageLoader) {
        // The page loader receives the allLoaded flag from the model, and that flag ends
        // pagination.
        paymentModel.getBillings(pageNumber, DEFAULT_PAGE_SIZE, (items, allLoaded) -> {
            pageLoader.onItemsLoaded(items, allLoaded);
            if (isViewAttached()) {
                getView().hideRefreshing();
            }
        }, error -> {
            // Errors go to the base handler first, and the spinner is hidden afterwards so the
            // indicator also stops after a failure.
            handleError(error);
            if (isViewAttached()) {
                getView().hideRefreshing();
            }
        });
    }

    @Override
    public void reloadPages() {
        if (isViewAttached()) {
            // The full-screen progress is shown before the base reload requests pages again.
            getView().showLoading();
        }
        super.reloadPages();
    }

    @Override
    public void refreshData() {
        if (isViewAttached()) {
            // The swipe spinner is hidden at once. If a page is already loading, the refresh is
            // ignored rather than starting a second request.
            getView().hideRefreshing();
            if (!isPageLoading()) {
                reloadPages();
            }
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

}
