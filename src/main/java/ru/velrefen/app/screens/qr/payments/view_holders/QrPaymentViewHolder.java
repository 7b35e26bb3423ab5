/*
 * Binds one QR payment to a list row, filling its period header, creation date, sum, colored
 * status and personal account. It also wires the row and its repeat button to two optional click
 * callbacks.
 */
package ru.velrefen.app.screens.qr.payments.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.QrPayment;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class QrPaymentViewHolder extends SelfInflatingViewHolder {

    /**
     * Called with the payment of the row that was tapped.
     */
    public static interface OnQrPaymentClickListener {
        void qrPaymentClicked(QrPayment qrPayment);
    }

    /**
     * Called with the payment of the row whose repeat button was tapped.
     */
    public static interface OnQrRepeatPaymentClickListener {
        void qrRepeatPaymentClicked(QrPayment qrPayment);
    }

    private TextView paymentDateHeader;
    private TextView paymentSum;
    private TextView paymentDate;
    private TextView paymentStatus;
    private TextView paymentAccount;

    private View repeatButton;

    QrPaymentViewHolder(LayoutInflater from, ViewGroup parent) {
        // The layout and the account id come from ru.velrefen.R, while the other ids come from the
        // matreshkacity R class. All of them must exist in the inflated layout.
        super(ru.velrefen.R.layout.item_payment, from, parent);
        paymentDateHeader = itemView.findViewById(R.id.payment_data_header);
        paymentSum = itemView.findViewById(R.id.payment_price);
        paymentDate = itemView.findViewById(R.id.payment_period);
        paymentStatus = itemView.findViewById(R.id.payment_status);
        paymentAccount = itemView.findViewById(ru.velrefen.R.id.payment_account);
        repeatButton = itemView.findViewById(R.id.repeat_button);
    }

    public void bind(QrPayment qrPayment,
                     OnQrPaymentClickListener onQrPaymentClickListener,
                     OnQrRepeatPaymentClickListener onQrRepeatPaymentClickListener) {
        // The header shows the month and year of the client data's payment period, so
        // getClientData must not be null for any bound payment.
        paymentDateHeader.setText(DatesHelper.getFormattedMonthWithYear(qrPayment.getClientData().getPaymentPeriod()));
        paymentDate.setText(qrPayment.getFormattedCreationDate());
        // The sum is passed to the price formatter with the "0.00" pattern.
        paymentSum.setText(StringsHelper.getFormattedPrice(qrPayment.getPaymentSum(), "0.00", true));
        paymentStatus.setText(qrPayment.getStatusStr());
        // The status text and its color both come from the payment, so every row sets both and a
        // recycled row keeps no old color.
        paymentStatus.setTextColor(qrPayment.getStatusColor());
        paymentAccount.setText(qrPayment.getClientData().getPersonalAccount());

        // The listeners are set again on every bind, so a recycled row always reports the payment
        // it currently shows; a null listener makes the tap do nothing.
        itemView.setOnClickListener(v -> {
            if (onQrPaymentClickListener != null) {
                onQrPaymentClickListener.qrPaymentClicked(qrPayment);
            }
        });

        repeatButton.setOnClickListener(v -> {
            if (onQrRepeatPaymentClickListener != null) {
                onQrRepeatPaymentClickListener.qrRepeatPaymentClicked(qrPayment);
            }
        });
    }
}
