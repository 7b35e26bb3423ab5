/*
 * Fixes the receipts controller to utilities. It only overrides the service type, returning
 * UTILITIES; everything else, including the configuration item passed to the constructor, is
 * handled by the base controller.
 */
package ru.velrefen.app.screens.bills.receipts;

import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Pages the utilities receipts of one personal account.
 */
class UtilitiesReceiptsController<V extends ReceiptsViewOperations> extends ReceiptsController<V> {

    UtilitiesReceiptsController(ConfigurationItem configurationItem) {
        super(configurationItem);
    }

    @Override
    protected PaymentInfo.Type getServiceType() {
        return PaymentInfo.Type.UTILITIES;
    }
}
