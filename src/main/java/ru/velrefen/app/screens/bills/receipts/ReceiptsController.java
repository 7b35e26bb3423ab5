/*
 * Base paginated controller for the receipts of one configuration item, where subclasses choose
 * the service type. `loadPage` asks the payment model for one page by personal account id and
 * service type name, and passes results to the pagination loader only while a view is attached.
 * `getItems` turns each loaded page into adapter rows: a `ReceiptInfo` header on the first page,
 * then receipts with a `YearSeparator` wherever the formatted year changes, skipping years already
 * present in the adapter.
 */
package ru.velrefen.app.screens.bills.receipts;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.data.models.PaymentModel;
import ru.velrefen.domain.interactor.PaymentModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.adapter_items.ReceiptInfo;
import ru.velrefen.domain.models.adapter_items.YearSeparator;
import ru.velrefen.modern.helpers.DatesHelper;

public abstract class ReceiptsController<V extends ReceiptsViewOperations>
        extends PaginationController<PersonalAccountReceipt, V>
        implements ReceiptsControllerOperations<V> {

    private PaymentModelOperations paymentModel = new PaymentModel();
    private ConfigurationItem mConfigurationItem;

    ReceiptsController(ConfigurationItem configurationItem) {
        mConfigurationItem = configurationItem;
    }

    /**
     * Its enum name is sent as the receipt type filter, and it also goes into the header item.
     */
    protected abstract PaymentInfo.Type getServiceType();

    @Override
    public void loadPage(int page, ItemsLoader<PersonalAccountReceipt> itemsLoader) {
        paymentModel.loadReceipts(mConfigurationItem.getPersonalAccount().getId(), getServiceType().name(), page, DEFAULT_PAGE_SIZE, (items, hasMore) -> {
            if (isViewAttached()) {
                // Results that arrive with no view attached are dropped, and the loader is not
                // called.
                itemsLoader.onItemsLoaded(items, hasMore);
                getView().hideLoading();
            }
        }, it -> {
            handleError(it);
            if (isViewAttached()) getView().hideLoading();
        });
    }

    @Override
    public void refreshData() {
        if (isViewAttached()) {
            getView().hideLoading();
            // A reload starts only when no page request is in flight, so refreshes do not overlap
            // a running load.
            if (!isPageLoading()) reloadPages();
        }
    }

    @Override
    public List<Object> getItems(List<Object> viewModelItems, List<PersonalAccountReceipt> loadedItems) {
        List<Object> result = new ArrayList<>();
        if (isFirstPage()) {
            result.add(new ReceiptInfo(mConfigurationItem, getServiceType()));
        }
        // Starts empty so the first receipt always gets a year check. For example, years 2023,
        // 2023 and 2022 give separator 2023, two receipts, separator 2022, and one receipt.
        String lastDate = "";
        for (PersonalAccountReceipt item : loadedItems) {
            String newDate = DatesHelper.getFormattedYear(item.getReceiptDate());
            if (!lastDate.equalsIgnoreCase(newDate)) {
                // Existing adapter rows are checked so that a page continuing the previous page's
                // year does not repeat its separator.
                if (!hasThisYearAlreadyAdded(viewModelItems, newDate))
                    result.add(new YearSeparator(newDate));
                lastDate = newDate;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Scans every existing row each time the year changes.
     */
    private boolean hasThisYearAlreadyAdded(List<Object> viewModelItems, String year) {
        for (Object item : viewModelItems) {
            if (item instanceof YearSeparator && ((YearSeparator) item).getYear().equals(year)) {
                return true;
            }
        }
        return false;
    }
}
