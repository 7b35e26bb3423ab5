/*
 * Loads one invoice for the details screen and drives its view. When a view is attached, it loads
 * the configuration items, shows the basic one and then requests the invoice by id; callbacks
 * touch the view only while it is attached. The last loaded invoice is kept for the receipt
 * analytics event.
 */
package ru.velrefen.app.screens.invoice.info;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.InvoiceModel;
import ru.velrefen.domain.interactor.InvoiceModelOperations;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.helpers.AnalyticsHelper;

public class InvoiceInfoController<V extends InvoiceInfoViewOperations> extends BaseController<V> implements InvoiceInfoControllerOperations<V> {
    private final InvoiceModelOperations invoiceModel;
    private final long invoiceId;
    private Invoice cachedInvoice;

    public InvoiceInfoController(long id) {
        invoiceId = id;
        invoiceModel = new InvoiceModel();
    }

    @Override
    public void onTakeView(V view, boolean viewRecreated) {
        super.onTakeView(view, viewRecreated);
        loadBasicConfigurationItem();
    }

    private void loadBasicConfigurationItem() {
        // loadInvoice starts only after the configuration item is shown, because showInfo relies
        // on the adapter that showBaseConfigurationItem creates.
        new ConfigurationItemInfoModel().loadConfigurationItems(x -> {
            if (isViewAttached()) {
                getView().showBaseConfigurationItem(x.getBasicConfigurationItem(), invoiceId);
                loadInvoice();
            }
        }, this::handleError);
    }

    @Override
    public void loadInvoice() {
        if (isViewAttached()) {
            getView().hideContent();
            getView().showLoading();
        }
        // The request runs even when no view is attached, and its result is still cached.
        invoiceModel.getBillingInfo(invoiceId, (invoice) -> {
            cachedInvoice = invoice;
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showContent();
                getView().showInfo(invoice);
            }
        }, (error) -> {
            handleError(error);
            if (isViewAttached()) getView().hideLoading();
        });
    }

    @Override
    public void onPayClicked(Invoice invoice) {
        getView().showPayScreen(invoice);
    }

    @Override
    public void sendReceiptViewEventToGa() {
        // The title comes from the invoice of the last successful load, so loadInvoice must have
        // succeeded before this is called.
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Услуги'",
                "fin_additional: Открыта квитанция счета",
                cachedInvoice.getTitle());
    }
}
