/*
 * Shows the card for an account whose auto-payment is on. bind fills the offer description, the
 * next payment date and a masked receipt email, and wires the disable button. Tapping the card
 * sends the auto-payment id and the full email to OnSetEmailAutoPayment. The info icon toggles the
 * button and description together, using the button's visibility as the current state. bind reads
 * item.getAutoPayment() without a null check, so it must be non-null.
 */
package ru.velrefen.app.screens.payment.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo;
import ru.velrefen.modern.helpers.DatesHelper;

public class AutoPaymentOnViewHolder extends SelfInflatingViewHolder {
    private TextView nextPaymentDate;
    private TextView autoPaymentDescription;
    private View infoButton;
    private TextView button;
    private TextView mailPayment;
    private LinearLayout viewsEmailForCheck;

    public AutoPaymentOnViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_auto_payment_content_on, inflater, parent);
        initViews();
    }

    private void initViews() {
        infoButton = itemView.findViewById(R.id.info_icon);
        viewsEmailForCheck = itemView.findViewById(R.id.viewsEmailForCheck);
        nextPaymentDate = itemView.findViewById(R.id.next_payment_date);
        autoPaymentDescription = itemView.findViewById(R.id.description);
        button = itemView.findViewById(R.id.button);
        mailPayment= itemView.findViewById(R.id.mail_payment);
    }

    public void bind(AutoPaymentInfo item, OnStateChangeListener listener, OnSetEmailAutoPayment setEmailForCheckAutoPayment) {
        updateDescription(item.getPersonalAccount());
        updateNextPayDate(item.getAutoPayment());

        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAutopaymentSwitchOff();
            }
        });

        // Unlike the off card, this one starts expanded on every bind.
        showDetails(true);

        itemView.setOnClickListener(l -> {
            if (setEmailForCheckAutoPayment != null) {
                setEmailForCheckAutoPayment.onSetEmail(item.getAutoPayment().getId(), item.getAutoPayment().getEmail());
            }
        });
        infoButton.setOnClickListener(l -> {
            // The button's visibility is the toggle state: GONE means collapsed, so a tap expands
            // the card.
            boolean visibility = button.getVisibility() == View.GONE;
            showDetails(visibility);

        });
        String infoEmail = item.getAutoPayment().getEmail();
        // A null or empty email hides the whole receipt-email row, and mailPayment keeps whatever
        // text it had before.
        if (infoEmail == null || TextUtils.isEmpty(infoEmail)) {
            viewsEmailForCheck.setVisibility(View.GONE);
        } else {
            viewsEmailForCheck.setVisibility(View.VISIBLE);

            // Masked form: first two characters of the name and of the domain
            String beginNameAt = infoEmail.substring(0, Math.min(2, infoEmail.length()));
            String middleNameAt = "***";
            String afterNameAt = infoEmail.substring(infoEmail.indexOf("@") + 1, Math.min(infoEmail.indexOf("@") + 3, infoEmail.length()));
            String domen = "***";
            String email = beginNameAt + middleNameAt + "@" + afterNameAt + domen;

            mailPayment.setText(email);
        }
    }

    private void showDetails(boolean isShow) {
        button.setVisibility(isShow? View.VISIBLE : View.GONE);
        autoPaymentDescription.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    private void updateNextPayDate(AutoPayment autoPayment) {
        Date nextPayDate = autoPayment.getNextPayDate();
        // With no next payment date, the date line is hidden rather than left showing an earlier
        // item's text.
        if (nextPayDate == null) {
            nextPaymentDate.setVisibility(View.GONE);
        } else {
            nextPaymentDate.setVisibility(View.VISIBLE);
            nextPaymentDate.setText(DatesHelper.getFormattedDateWithTextMonth(nextPayDate));
        }
    }

    private void updateDescription(PersonalAccount personalAccount) {
        String description = itemView.getContext().getString(R.string.auto_payment_description_unchecked);
        String paymentOfferUrl = personalAccount.getOfferAutoPayUrl();
        // The account's offer URL fills the description string's format argument, and
        // LinkMovementMethod makes the resulting HTML link clickable.
        description = String.format(description, paymentOfferUrl);
        autoPaymentDescription.setText(Html.fromHtml(description));
        autoPaymentDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnStateChangeListener {
        void onAutopaymentSwitchOff();
    }

    public interface OnSetEmailAutoPayment {
        void onSetEmail(int id, String email);
    }
}
