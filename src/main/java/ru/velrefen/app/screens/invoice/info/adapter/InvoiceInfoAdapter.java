/*
 * Turns the base adapter's items into four row types by class: a bill, the services heading, a
 * service, and anything else, which is treated as the buttons row. The row type chooses the holder
 * in onCreateViewHolder and the cast and bind call in onBindViewHolder, so all three methods must
 * agree on the type constants. Listeners set after construction reach only rows bound afterwards.
 */
package ru.velrefen.app.screens.invoice.info.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.InvoiceButtons;
import ru.velrefen.domain.models.adapter_items.InvoiceDetailsHeader;

/**
 * Rows of a bill's screen: the bill, its services under a heading, and the pay button.
 */
public class InvoiceInfoAdapter extends MainAdapter {
    private static final int TYPE_INVOICE = 0;
    private static final int TYPE_DETAILS_HEADER = 1;
    private static final int TYPE_SERVICE = 2;
    private static final int TYPE_BUTTONS = 3;

    /**
     * Company settings fixed at construction and passed to every bill row on bind.
     */
    private final ConfigurationItem configurationItem;
    private InvoiceButtonsViewHolder.OnPayClickListener onPayClickListener;
    /**
     * May be null when bound. It is handed to the bill holder as given.
     */
    private InvoiceFullInfoViewHolder.OnAttachmentClickListener onAttachmentClickListener;

    public InvoiceInfoAdapter(LayoutInflater inflater, ConfigurationItem configurationItem) {
        super(inflater);
        this.configurationItem = configurationItem;
    }

    public void setOnPayClickListener(InvoiceButtonsViewHolder.OnPayClickListener listener) {
        this.onPayClickListener = listener;
    }

    public void setOnAttachmentClickListener(InvoiceFullInfoViewHolder.OnAttachmentClickListener listener) {
        this.onAttachmentClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItems().get(position);
        if (item instanceof Invoice) return TYPE_INVOICE;
        if (item instanceof InvoiceDetailsHeader) return TYPE_DETAILS_HEADER;
        if (item instanceof Service) return TYPE_SERVICE;
        // This is the fallback: an item of any other class gets the buttons row, and
        // onBindViewHolder then casts it to InvoiceButtons. The list must hold only Invoice,
        // InvoiceDetailsHeader, Service and InvoiceButtons items.
        return TYPE_BUTTONS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INVOICE:
                return new InvoiceFullInfoViewHolder(inflater, parent);
            case TYPE_DETAILS_HEADER:
                return new InvoiceDetailsHeaderViewHolder(inflater, parent);
            case TYPE_SERVICE:
                return new InvoiceServiceViewHolder(inflater, parent);
            // The default branch also covers TYPE_BUTTONS, matching the fallback in
            // getItemViewType.
            default:
                return new InvoiceButtonsViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItems().get(position);
        // This switches on getItemViewType rather than testing the item again, so binding always
        // follows the same choice that created the holder and the casts match it.
        switch (getItemViewType(position)) {
            case TYPE_INVOICE:
                ((InvoiceFullInfoViewHolder) holder).bind((Invoice) item, configurationItem, onAttachmentClickListener);
                break;
            case TYPE_SERVICE:
                ((InvoiceServiceViewHolder) holder).bind((Service) item);
                break;
            case TYPE_BUTTONS:
                ((InvoiceButtonsViewHolder) holder).bind((InvoiceButtons) item, onPayClickListener);
                break;
            default:
                // The heading has nothing to bind.
        }
    }
}
