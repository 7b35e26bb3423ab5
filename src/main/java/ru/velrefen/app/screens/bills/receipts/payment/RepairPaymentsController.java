/*
 * Specializes the generic payments controller for repair charges: it reports the REPAIR service
 * type, reads the repair balance and repair auto-payment from a personal account, and loads pages
 * of repair payments. The payment model, the configuration item and DEFAULT_PAGE_SIZE are
 * inherited. loadPage hands each page to the pagination callback and hides the view's loading
 * indicator whether the request succeeds or fails.
 */
package ru.velrefen.app.screens.bills.receipts.payment;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.app.screens.payment.PaymentsController;
import ru.velrefen.app.screens.payment.PaymentsViewOperations;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PersonalAccount;

public class RepairPaymentsController <V extends PaymentsViewOperations>
        extends PaymentsController<V> {

    public RepairPaymentsController(ConfigurationItem configurationItem) {
        super(configurationItem);
    }

    @Override
    public PaymentInfo.Type getServiceType() {
        return PaymentInfo.Type.REPAIR;
    }

    @Override
    public double getBalance(PersonalAccount personalAccount) {
        return personalAccount.getRepairsBalance();
    }

    @Override
    public AutoPayment getAutoPayment(PersonalAccount personalAccount) {
        return personalAccount.getAutoPaymentRepair();
    }

    @Override
    public void loadPage(int offset, PaginationController.ItemsLoader<Payment> callback) {
        // Pages are fetched by offset with the inherited page size, for the current account's id.
        // The type is sent as the enum constant's name, the same constant getServiceType returns.
        super.getPaymentModel().loadPayments(
                super.getMConfigurationItem().getPersonalAccount().getId(),
                PaymentInfo.Type.REPAIR.name(),
                offset,
                DEFAULT_PAGE_SIZE,
                (list, hasMore) -> {
                    callback.onItemsLoaded(list, hasMore);
                    // The answer may arrive after the view is detached, so the loading indicator
                    // is hidden only while a view is attached.
                    if (isViewAttached()) {
                        getView().hideLoading();
                    }
                },
                error -> {
                    handleError(error);
                    if (isViewAttached()) {
                        getView().hideLoading();
                    }
                });
    }
}
