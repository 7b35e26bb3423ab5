/*
 * Capital repair receipts screen. getController supplies a RepairReceiptsController for the item,
 * and clearStackBeforeOpen returns false, as the other panels here do.
 */
package ru.velrefen.app.screens.bills.receipts;

import ru.velrefen.domain.models.ConfigurationItem;

/**
 * The capital repair receipts of one address.
 */
public class RepairReceiptsFragment extends ReceiptsFragment {

    @Override
    public ReceiptsControllerOperations<ReceiptsViewOperations> getController(ConfigurationItem configurationItem) {
        return new RepairReceiptsController<>(configurationItem);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }
}
