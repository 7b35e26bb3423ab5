/*
 * Loads tariffs, tariff descriptions and payment details. Description and detail loads take an
 * adapter list from the caller, and the description load hands that list back through its
 * listener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.DetailPayment;
import ru.velrefen.domain.models.Tariff;
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo;

public interface TariffModelOperations extends MVC.ModelOperations {

    interface TariffsListener {
        /**
         * Tariffs arrive as a plain list with no paging.
         */
        void onTariffsLoaded(List<Tariff> tariffs);
    }

    void loadTariffs(TariffsListener listener, OnErrorListener errorListener);

    interface TariffDescriptionListener {
        /**
         * items is the adapter list given to loadTariffDescription with the tariff's description
         * placed right after its header.
         */
        void onTariffDescriptionLoaded(List<Object> items);
    }

    /**
     * In TariffDescriptionCallback, if dataInfo is not in items, nothing is inserted, but the
     * listener still fires with the list unchanged.
     */
    void loadTariffDescription(HeadServiceInfo dataInfo, List<Object> items, TariffDescriptionListener listener,
                               OnErrorListener errorListener);

    interface DetailsPaymentListener {
        void onDetailsPaymentLoaded(DetailPayment detailPayment);
    }

    /**
     * date is a plain string. A list is passed in next to personalAccountId, but the listener
     * receives a single DetailPayment.
     */
    void loadDetailsPayment(long personalAccountId, String date, List<Object> dataDetailsPaymentList,
                            DetailsPaymentListener listener, OnErrorListener errorListener);
}
