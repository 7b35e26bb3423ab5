/*
 * Lists bills and Month headings from the base adapter's items, choosing the row type by whether
 * an item is a Month. Each bill row is bound with four things: the company settings and debtor
 * flag fixed at construction, the current click listener, and the number of payable bills, counted
 * over the whole list at bind time.
 */
package ru.velrefen.app.screens.invoice;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.adapter_items.Month;

/**
 * Service bills, optionally grouped under month headings.
 */
public class InvoicesAdapter extends MainAdapter {
    private static final int TYPE_INVOICE = 0;
    private static final int TYPE_MONTH = 1;

    private final ConfigurationItem baseConfigurationItem;
    private final boolean isDebtor;
    private InvoiceViewHolder.OnInvoiceClickListener onInvoiceClickListener;

    public InvoicesAdapter(LayoutInflater inflater, ConfigurationItem baseConfigurationItem, boolean isDebtor) {
        super(inflater);
        this.baseConfigurationItem = baseConfigurationItem;
        this.isDebtor = isDebtor;
    }

    public void setOnInvoiceClickListener(InvoiceViewHolder.OnInvoiceClickListener listener) {
        this.onInvoiceClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Month is treated as a bill, and onBindViewHolder casts it to
        // Invoice. The list may therefore hold only these two kinds of item.
        return getItems().get(position) instanceof Month ? TYPE_MONTH : TYPE_INVOICE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MONTH) {
            return new MonthViewHolder(inflater, parent);
        }
        return new InvoiceViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItems().get(position);
        if (item instanceof Month) {
            ((MonthViewHolder) holder).bind(((Month) item).getDate());
        } else {
            ((InvoiceViewHolder) holder).bind((Invoice) item, baseConfigurationItem, isDebtor,
                    getPayableCount(), onInvoiceClickListener);
        }
    }

    /**
     * How many of the shown bills can still be paid.
     */
    private int getPayableCount() {
        // This is recounted on every bill bind, so each row sees the list as it is at that moment.
        // For example, two Month headings plus three bills, two of which canPay, give 2.
        int count = 0;
        for (Object item : getItems()) {
            if (item instanceof Invoice && ((Invoice) item).canPay()) count++;
        }
        return count;
    }
}
