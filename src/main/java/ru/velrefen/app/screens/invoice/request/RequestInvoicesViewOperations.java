/*
 * View side of a request's bills screen. It shows the request or an empty state, toggles loading,
 * and receives the company settings together with the debtor flag.
 */
package ru.velrefen.app.screens.invoice.request;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Request;

public interface RequestInvoicesViewOperations extends MVC.ViewOperations {

    void showBaseConfigurationItem(ConfigurationItem configurationItem, boolean isDebtor);

    void showRequest(Request request);

    void showEmpty();

    void showLoading();

    void hideLoading();
}
