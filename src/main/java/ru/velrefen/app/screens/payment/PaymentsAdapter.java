/*
 * The mixed items come from MainAdapter's list. getItemViewType maps each item to a type code,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts item and holder back
 * and passes them the stored listeners. The listeners are set through setters and read only at
 * bind time, so rows bound before a setter runs keep the old listener until they are rebound.
 * isDebtor is fixed at construction and reaches only the address header.
 */
package ru.velrefen.app.screens.payment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens.payment.viewholder.AutoPaymentOffViewHolder;
import ru.velrefen.app.screens.payment.viewholder.AutoPaymentOnViewHolder;
import ru.velrefen.app.screens.payment.viewholder.NoPaymentsViewHolder;
import ru.velrefen.app.screens.payment.viewholder.PaymentViewHolder;
import ru.velrefen.app.screens.payment.viewholder.PaymentsAddressViewHolder;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.adapter_items.AddressPaymentInfo;
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo;
import ru.velrefen.domain.models.adapter_items.NoPayments;

/**
 * Rows of the payments screen: the address header, the auto-payment row, the payments and the
 * "no payments" row.
 */
public class PaymentsAdapter extends MainAdapter {
    /**
     * These codes only need to be distinct and to agree between getItemViewType and the two
     * switches.
     */
    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_AUTO_PAYMENT_ON = 1;
    private static final int TYPE_AUTO_PAYMENT_OFF = 2;
    private static final int TYPE_PAYMENT = 3;
    private static final int TYPE_NO_PAYMENTS = 4;

    /**
     * This flag is passed only to the address header's bind.
     */
    private final boolean isDebtor;
    private PaymentsAddressViewHolder.OnPayClickListener onPayClickListener;
    private AutoPaymentOnViewHolder.OnStateChangeListener onStateOnChangeListener;
    private AutoPaymentOffViewHolder.OnStateChangeListener onStateOffChangeListener;
    private AutoPaymentOnViewHolder.OnSetEmailAutoPayment onSetEmailListener;
    private PaymentViewHolder.OnRepeatPaymentClickListener onRepeatPaymentClickListener;

    public PaymentsAdapter(LayoutInflater inflater, boolean isDebtor) {
        super(inflater);
        this.isDebtor = isDebtor;
    }

    public void setOnPayClickListener(PaymentsAddressViewHolder.OnPayClickListener listener) {
        this.onPayClickListener = listener;
    }

    public void setOnStateOnChangeListener(AutoPaymentOnViewHolder.OnStateChangeListener listener) {
        this.onStateOnChangeListener = listener;
    }

    public void setOnStateOffChangeListener(AutoPaymentOffViewHolder.OnStateChangeListener listener) {
        this.onStateOffChangeListener = listener;
    }

    public void setOnSetEmailListener(AutoPaymentOnViewHolder.OnSetEmailAutoPayment listener) {
        this.onSetEmailListener = listener;
    }

    public void setOnRepeatPaymentClickListener(PaymentViewHolder.OnRepeatPaymentClickListener listener) {
        this.onRepeatPaymentClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItems().get(position);
        // The order of the checks decides the type. Anything that is not an address, an
        // auto-payment or a payment, null included, falls through to the no-payments row.
        if (item instanceof AddressPaymentInfo) return TYPE_ADDRESS;
        if (item instanceof AutoPaymentInfo) {
            AutoPaymentInfo info = (AutoPaymentInfo) item;
            // An info with no auto-payment object counts as off, the same as one whose isOn is
            // false. Only an active auto-payment gets the ON holder, which also takes the e-mail
            // listener.
            return info.getAutoPayment() != null && info.getAutoPayment().isOn()
                    ? TYPE_AUTO_PAYMENT_ON : TYPE_AUTO_PAYMENT_OFF;
        }
        if (item instanceof Payment) return TYPE_PAYMENT;
        return TYPE_NO_PAYMENTS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADDRESS:
                return new PaymentsAddressViewHolder(inflater, parent);
            case TYPE_AUTO_PAYMENT_ON:
                return new AutoPaymentOnViewHolder(inflater, parent);
            case TYPE_AUTO_PAYMENT_OFF:
                return new AutoPaymentOffViewHolder(inflater, parent);
            case TYPE_PAYMENT:
                // Unlike the other holders, this one is given a view already inflated from
                // item_payment.
                return new PaymentViewHolder(inflater.inflate(R.layout.item_payment, parent, false));
            default:
                return new NoPaymentsViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItems().get(position);
        // The type is recomputed from the same item, so each cast below matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case TYPE_ADDRESS:
                ((PaymentsAddressViewHolder) holder).bind((AddressPaymentInfo) item, isDebtor, onPayClickListener);
                break;
            case TYPE_AUTO_PAYMENT_ON:
                ((AutoPaymentOnViewHolder) holder).bind((AutoPaymentInfo) item, onStateOnChangeListener, onSetEmailListener);
                break;
            case TYPE_AUTO_PAYMENT_OFF:
                ((AutoPaymentOffViewHolder) holder).bind((AutoPaymentInfo) item, onStateOffChangeListener);
                break;
            case TYPE_PAYMENT:
                ((PaymentViewHolder) holder).bind((Payment) item, onRepeatPaymentClickListener);
                break;
            // An item of any class other than those above reaches this branch, and the cast to
            // NoPayments throws for it.
            default:
                ((NoPaymentsViewHolder) holder).bind((NoPayments) item);
        }
    }
}
