/*
 * Loads configuration items in three ways: as a ConfigurationItemsList, as ConfigurationItems, or
 * one item by id. It also loads debts and changes the receipt-by-mail setting of a personal
 * account. Every call answers through its own listener and reports failures through
 * OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItems;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.ReceiveReceiptByMailData;

public interface ConfigurationItemInfoModelOperations extends MVC.ModelOperations {

    interface ConfigurationItemsListListener {
        void onConfigurationItemsListLoaded(ConfigurationItemsList configurationItemsList);
    }

    /**
     * This call and loadConfigurationItems both take no arguments but deliver different types:
     * ConfigurationItemsList here and ConfigurationItems there.
     */
    void loadConfigurationItemsList(ConfigurationItemsListListener listener, OnErrorListener errorListener);

    interface ConfigurationItemsListener {
        void onConfigurationItemsLoaded(ConfigurationItems configurationItems);
    }

    void loadConfigurationItems(ConfigurationItemsListener listener, OnErrorListener errorListener);

    interface ConfigurationItemInfoListener {
        void onConfigurationItemInfoLoaded(ConfigurationItem configurationItem);
    }

    void loadConfigurationItemInfo(long configurationItemId, ConfigurationItemInfoListener listener, OnErrorListener errorListener);

    interface DebtsListener {
        void onDebtsLoaded(List<AccountPaymentStatus> debts);
    }

    /**
     * getDebts takes no id at all and returns one AccountPaymentStatus per entry.
     */
    void getDebts(DebtsListener listener, OnErrorListener errorListener);

    interface ChangeReceiveReceiptByMailListener {
        /**
         * The success callback carries no data, so any changed state has to be read back
         * separately.
         */
        void onReceiveReceiptByMailChanged();
    }

    /**
     * Keyed by a personal account id, unlike the other calls here, which use a configuration item
     * id or no id at all.
     */
    void changeReceiveReceiptByMail(long personalAccountId, ReceiveReceiptByMailData data,
                                    ChangeReceiveReceiptByMailListener listener, OnErrorListener errorListener);
}
