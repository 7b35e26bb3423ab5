/*
 * View side of a single bill's screen. It toggles loading and content, shows the bill, shows the
 * company settings for a bill id, and opens payment for a bill.
 */
package ru.velrefen.app.screens.invoice.info;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;

public interface InvoiceInfoViewOperations extends MVC.ViewOperations {

    void showBaseConfigurationItem(ConfigurationItem configurationItem, long invoiceId);

    void showPayScreen(Invoice invoice);

    void showInfo(Invoice invoice);

    void showLoading();

    void hideLoading();

    void hideContent();

    void showContent();
}
