/*
 * Turns a list of QR payments into rows, each a QrPaymentViewHolder that gets its item and both
 * click listeners on every bind.
 */
package ru.velrefen.app.screens.qr.payments.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.domain.models.QrPayment;

/**
 * Payments made by receipt requisites.
 */
public class QrPaymentsAdapter extends MainAdapter {
    /**
     * Read at each bind, so a listener set after rows are bound reaches a row only when it is
     * bound again.
     */
    private QrPaymentViewHolder.OnQrPaymentClickListener onQrPaymentClickListener;
    private QrPaymentViewHolder.OnQrRepeatPaymentClickListener onQrRepeatPaymentClickListener;

    public QrPaymentsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setOnQrPaymentClickListener(QrPaymentViewHolder.OnQrPaymentClickListener listener) {
        this.onQrPaymentClickListener = listener;
    }

    public void setOnQrRepeatPaymentClickListener(QrPaymentViewHolder.OnQrRepeatPaymentClickListener listener) {
        this.onQrRepeatPaymentClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row is a payment row.
        return new QrPaymentViewHolder(inflater, parent);
    }

    /**
     * Casts each stored item to QrPayment, so the adapter must hold only payments.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((QrPaymentViewHolder) holder).bind((QrPayment) getItems().get(position),
                onQrPaymentClickListener, onQrRepeatPaymentClickListener);
    }
}
