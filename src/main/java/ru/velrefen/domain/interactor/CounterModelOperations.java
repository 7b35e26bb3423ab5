/*
 * Declares the counter operations of a model layer: paged value reading, counter create, edit and
 * delete, configuration item and meter lookups, and storing new values. Every method returns void
 * and reports only through the callback interface passed with it plus an
 * MVC.ModelOperations.OnErrorListener. That error type is written fully qualified because this
 * interface does not extend MVC.ModelOperations.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.EditCounterData;
import ru.velrefen.domain.models.NewCounterData;
import ru.velrefen.domain.models.PageInfo;
import ru.velrefen.domain.models.meters.ConfigurationItemList;
import ru.velrefen.domain.models.meters.Meter;
import ru.velrefen.domain.models.meters.MeterInfo;
import ru.velrefen.domain.models.meters.MeterNewValue;
import ru.velrefen.domain.models.meters.MeterValue;

public interface CounterModelOperations {

    interface CounterDataListener {
        void onDataLoaded(PageInfo<MeterValue> data, boolean replace);
    }

    /**
     * page and limit select the slice, and the listener receives a PageInfo of MeterValue together
     * with a replace flag.
     */
    void getCounterValues(long counterId, int page, int limit, CounterDataListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface CreateCounterListener {
        void onCounterCreated(Meter meter);
    }

    void createCounter(NewCounterData data, CreateCounterListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface UpdateCounterListener {
        void onCounterUpdated(Meter counter);
    }

    void editCounter(long id, EditCounterData data, UpdateCounterListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    /**
     * Overload of the method above, chosen by the static type of data (NewCounterData here,
     * EditCounterData there); a literal null for data would not compile because both overloads
     * fit.
     */
    void editCounter(long id, NewCounterData data, UpdateCounterListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface DeleteCounterListener {
        void onCounterDeleted();
    }

    void deleteCounter(long id, DeleteCounterListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface ConfigurationItemListListener {
        void onListLoaded(ConfigurationItemList configurationItemList);

    }

    void getConfigurationItemList(ConfigurationItemListListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface MetersListener {
        void onMetersLoaded(List<MeterInfo> meters);

    }

    void getMeters(long accountID, List<String> type, MetersListener listener, MVC.ModelOperations.OnErrorListener errorListener);

    interface SetCounterDataListener {
        void onSetData();
    }

    /**
     * The account id and force flag are boxed here, unlike the primitive long ids elsewhere, so
     * the signature admits null for them.
     */
    void storeMeterValues(Long accountId, MeterNewValue value, Boolean force, SetCounterDataListener listener, MVC.ModelOperations.OnErrorListener errorListener);
}
