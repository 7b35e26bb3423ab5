/*
 * Fixes the receipts controller to capital repair. It only overrides the service type, returning
 * REPAIR; everything else, including the configuration item passed to the constructor, is handled
 * by the base controller.
 */
package ru.velrefen.app.screens.bills.receipts;

import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Pages the capital repair receipts of one personal account.
 */
class RepairReceiptsController<V extends ReceiptsViewOperations> extends ReceiptsController<V> {

    RepairReceiptsController(ConfigurationItem configurationItem) {
        super(configurationItem);
    }

    @Override
    protected PaymentInfo.Type getServiceType() {
        return PaymentInfo.Type.REPAIR;
    }
}
