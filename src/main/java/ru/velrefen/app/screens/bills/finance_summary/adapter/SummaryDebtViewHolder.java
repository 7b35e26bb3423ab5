/*
 * Shows one utilities or repairs debt row for a personal account in the finance summary list. bind
 * reads the matching balance, receipt flag and auto payment from the configuration item's account.
 * It then sets the amount and its colour, the pay button's text and tint, the auto payment note,
 * and which optional buttons are visible. Every tap goes to OnActionListener with the same
 * configuration item and payment type. The pay icon, the reminder button and the top container all
 * lead to the auto payment info callback.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class SummaryDebtViewHolder extends SelfInflatingViewHolder {
    private final View topContainer;
    private final TextView debtType;
    private final TextView debtValue;
    private final View receiptsButton;
    private final View autoPaymentContainer;
    private final TextView autoPaymentInfo;
    private final Button payButton;
    private final View payIcon;
    private final TextView btnMindPayment;
    /**
     * Fixed for the life of the holder; when true, the receipts button shows even for accounts
     * that have no receipts.
     */
    private final boolean isNonDefaultConfigurationForReceipts;

    SummaryDebtViewHolder(LayoutInflater inflater, ViewGroup parent, boolean isNonDefaultConfigurationForReceipts) {
        super(R.layout.item_summary_debt, inflater, parent);

        topContainer = itemView.findViewById(R.id.top_container);
        debtType = itemView.findViewById(R.id.debt_type);
        debtValue = itemView.findViewById(R.id.debt_value);
        receiptsButton = itemView.findViewById(R.id.receipts_button);
        autoPaymentContainer = itemView.findViewById(R.id.auto_bill_container);
        autoPaymentInfo = itemView.findViewById(R.id.auto_bill_info);
        payButton = itemView.findViewById(R.id.month_receipt);
        payIcon = itemView.findViewById(R.id.pay_icon);
        btnMindPayment = itemView.findViewById(R.id.btnMindPayment);

        this.isNonDefaultConfigurationForReceipts = isNonDefaultConfigurationForReceipts;
    }

    public void bind(ConfigurationItem configurationItem, PaymentInfo.Type paymentType, boolean isDebtor, OnActionListener listener) {
        // These defaults stay when the account is null or the type is neither UTILITIES nor
        // REPAIR. A zero balance later reads as not in debt, and hasReceipt stays false.
        double balance = 0;
        boolean hasReceipt = false;
        PersonalAccount account = configurationItem.getPersonalAccount();
        if (account != null) {
            switch (paymentType) {
                case UTILITIES:
                    // When the flavour_moe string equals "CityBusiness" the utilities label is
                    // hidden; the same check below decides whether btnMindPayment shows.
                    if (itemView.getContext().getString(R.string.flavour_moe).equals("CityBusiness")){
                        debtType.setVisibility(View.GONE);
                    } else {
                        debtType.setVisibility(View.VISIBLE);
                    }
                    debtType.setText(R.string.summary_screen_hcu_item);
                    balance = account.getUtilitiesBalance();
                    hasReceipt = account.isHasUtilitiesReceipts();
                    break;
                case REPAIR:
                    debtType.setVisibility(View.VISIBLE);
                    debtType.setText(R.string.summary_screen_repair_item);
                    balance = account.getRepairsBalance();
                    hasReceipt = account.isHasRepairsReceipts();
                    break;
            }
        }

        btnMindPayment.setVisibility(btnMindPayment.getContext().getString(R.string.flavour_moe)
                .equals("CityBusiness") ? View.VISIBLE : View.GONE);

        AutoPayment autoPayment = null;
        PersonalAccount autopaymentAccount = configurationItem.getPersonalAccount();
        if (autopaymentAccount != null) {
            autoPayment = autopaymentAccount.getAutoPayment(paymentType);
        }

        // The note shows only when an auto payment exists and is on. Its text places the next pay
        // date, formatted with a textual month, into the auto_payment_will template.
        boolean isAutoPaymentOn = (autoPayment != null) && autoPayment.isOn();
        autoPaymentContainer.setVisibility(isAutoPaymentOn ? View.VISIBLE : View.GONE);
        if(isAutoPaymentOn) {
            String info = String.format(autoPaymentInfo.getContext().getString(R.string.auto_payment_will), DatesHelper.getFormattedDateWithTextMonth(autoPayment.getNextPayDate()));
            autoPaymentInfo.setText(info);
        }

        // A negative balance means debt. For example, -1250.5 gets the alert colour and the pay
        // label, while 0 or 300 gets the success colour and the fillup label.
        debtValue.setText(StringsHelper.getFormattedPrice(balance, "0.00", true));
        debtValue.setTextColor(ContextCompat.getColor(App.getContext(),
                balance < 0 ? R.color.statuses_alert : R.color.statuses_success));
        payButton.setText(
                balance < 0 ? R.string.pay : R.string.fillup
        );
        // The click listener is cleared when the button is hidden, so no receipt callback from an
        // earlier bind stays attached.
        boolean isReceiptsButtonVisible = hasReceipt || isNonDefaultConfigurationForReceipts;
        receiptsButton.setVisibility(isReceiptsButtonVisible ? View.VISIBLE : View.GONE);
        if (isReceiptsButtonVisible) {
            receiptsButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onReceiptClickListener(configurationItem, paymentType);
                }
            });
        } else {
            receiptsButton.setOnClickListener(null);
        }
        // The debtor tint needs both the caller's isDebtor flag and a negative balance; a debtor
        // with a zero or positive balance gets the ordinary small-button tint.
        if (isDebtor && balance < 0) {
            payButton.setBackgroundTintList(ColorStateList.valueOf(payButton.getContext().
                    getResources().getColor(R.color.message_for_debtor)));
        }else {
            payButton.setBackgroundTintList(ColorStateList.valueOf(payButton.getContext().
                    getResources().getColor(R.color.btn_bg_small)));
        }
        payButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPayClickListener(configurationItem, paymentType);
            }
        });

        payIcon.setOnClickListener(v -> clickListener(listener, configurationItem, paymentType));

        btnMindPayment.setOnClickListener(v -> clickListener(listener, configurationItem, paymentType));

        topContainer.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAutoPaymentInfoClickListener(configurationItem, paymentType);
            }
        });
    }

    /**
     * Shared by the pay icon and the reminder button. Like the top container, it opens the auto
     * payment info callback and does nothing without a listener.
     */
    private void clickListener(OnActionListener listener,
                               ConfigurationItem configurationItem,
                               PaymentInfo.Type paymentType) {
        if (listener != null) {
            listener.onAutoPaymentInfoClickListener(configurationItem, paymentType);
        }
    }

    /**
     * Each callback receives the bound configuration item and payment type, so one listener can
     * serve every row.
     */
    public interface OnActionListener {
        void onPayClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType);

        void onReceiptClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType);

        void onAutoPaymentInfoClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType);
    }
}
