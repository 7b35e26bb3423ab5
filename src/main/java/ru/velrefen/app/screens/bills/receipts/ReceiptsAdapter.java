/*
 * Maps each item of the shared MainAdapter list to one of three row kinds by its runtime class:
 * ReceiptInfo becomes the address header, YearSeparator a year heading, and anything else a
 * receipt. onBindViewHolder calls getItemViewType again and casts both holder and item from its
 * answer, so the two methods must stay in step. The receipt listener is read at bind time, so rows
 * bound before setOnReceiptActionListener keep the listener they were bound with.
 */
package ru.velrefen.app.screens.bills.receipts;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.adapter_items.ReceiptInfo;
import ru.velrefen.domain.models.adapter_items.YearSeparator;

/**
 * The receipts list: the address header, year headings and the receipts.
 */
public class ReceiptsAdapter extends MainAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_YEAR = 1;
    private static final int TYPE_RECEIPT = 2;

    private ReceiptViewHolder.OnActionListener onReceiptActionListener;

    public ReceiptsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setOnReceiptActionListener(ReceiptViewHolder.OnActionListener listener) {
        this.onReceiptActionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItems().get(position);
        if (item instanceof ReceiptInfo) return TYPE_HEADER;
        if (item instanceof YearSeparator) return TYPE_YEAR;
        // Any item that is neither a header nor a separator must be a PersonalAccountReceipt,
        // because binding casts it to one.
        return TYPE_RECEIPT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new ReceiptsAddressViewHolder(inflater, parent);
            case TYPE_YEAR:
                return new YearSeparatorViewHolder(inflater, parent);
            // The default branch also covers TYPE_RECEIPT.
            default:
                return new ReceiptViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItems().get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((ReceiptsAddressViewHolder) holder).bind((ReceiptInfo) item);
                break;
            case TYPE_YEAR:
                ((YearSeparatorViewHolder) holder).bind((YearSeparator) item);
                break;
            default:
                ((ReceiptViewHolder) holder).bind((PersonalAccountReceipt) item, onReceiptActionListener);
        }
    }
}
