/*
 * View side of the paged bills list. Besides the paging calls it inherits, it toggles the empty
 * screen and the refresh and paging indicators, reveals the debtor layout, and shows the bills and
 * the company settings.
 */
package ru.velrefen.app.screens.invoice;

import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;

public interface InvoiceListViewOperations extends PaginationViewOperations<Invoice> {

    void setLayoutDebtorVisible();

    void showBaseConfigurationItem(ConfigurationItem baseConfigurationItem);

    void hideRefreshing();

    void showPayments(List<Invoice> payments);

    void showEmptyScreen();

    void hideEmptyScreen();

    void showPaginationLoading();
}
