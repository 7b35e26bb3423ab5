/*
 * Utilities receipts screen. getController supplies a UtilitiesReceiptsController for the item,
 * and clearStackBeforeOpen returns false, as the other panels here do.
 */
package ru.velrefen.app.screens.bills.receipts;

import ru.velrefen.domain.models.ConfigurationItem;

/**
 * The utilities receipts of one address.
 */
public class UtilitiesReceiptsFragment extends ReceiptsFragment {

    @Override
    public ReceiptsControllerOperations<ReceiptsViewOperations> getController(ConfigurationItem configurationItem) {
        return new UtilitiesReceiptsController<>(configurationItem);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }
}
