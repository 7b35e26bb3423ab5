/*
 * Shows the card for an account whose auto-payment is off. bind fills the description with HTML
 * link text, wires the enable button and description taps to the listener, and starts collapsed.
 * Tapping the card or the info icon toggles the description and button together through
 * showDetails. showDetails keeps the button hidden whenever the flavour string equals the literal
 * checked here.
 */
package ru.velrefen.app.screens.payment.viewholder;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo;

public class AutoPaymentOffViewHolder extends SelfInflatingViewHolder {
    private TextView autoPaymentDescription;
    private View infoButton;
    private Button button;

    public AutoPaymentOffViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_auto_payment_content_off, inflater, parent);
        initViews(itemView.getContext());
    }

    /**
     * Looks up the views once per holder. The flavour check hides the button before the first
     * bind, and showDetails repeats it on every toggle, so the button never reappears for that
     * flavour.
     */
    private void initViews(Context context) {
        autoPaymentDescription = itemView.findViewById(R.id.description);
        button = itemView.findViewById(R.id.button);
        String advertiser = context.getString(R.string.flavour_moe);

        if ("CityBusiness".equals(advertiser)) {
            button.setVisibility(View.GONE);
        }

        infoButton = itemView.findViewById(R.id.info_icon);
    }

    public void bind(AutoPaymentInfo item, OnStateChangeListener listener) {
        updateDescription(item.getPersonalAccount(), listener);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAutoPaymentSwitchOn();
            }
        });

        // Every bind starts collapsed, so a recycled holder never keeps the expanded state of an
        // earlier item.
        showDetails(false);

        // The card and the info icon both toggle on the description's current visibility: a
        // collapsed card expands and an expanded one collapses, with the button following.
        itemView.setOnClickListener(l -> showDetails(autoPaymentDescription.getVisibility() == View.GONE));
        infoButton.setOnClickListener(l -> {
            boolean visibility = autoPaymentDescription.getVisibility() == View.GONE;
            showDetails(visibility);
        });
    }

    private void showDetails(boolean isShow) {
        boolean isButtonHidden = "CityBusiness".equals(itemView.getContext().getString(R.string.flavour_moe));
        button.setVisibility(isShow && !isButtonHidden ? View.VISIBLE : View.GONE);
        autoPaymentDescription.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    private void updateDescription(PersonalAccount personalAccount, OnStateChangeListener listener) {
        int onElementLinkPrimary = ContextCompat.getColor(itemView.getContext(), R.color.on_bkg_link);
        String description = itemView.getContext().getString(R.string.auto_payment_description_unchecked);
        // The link color goes in as its signed decimal int text; for example, an opaque 0xFF2196F3
        // becomes -14575885.
        description = String.format(description, String.valueOf(onElementLinkPrimary));
        autoPaymentDescription.setText(Html.fromHtml(description));
        autoPaymentDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the description reports the offer URL, read at tap time from the account
        // captured by this bind.
        autoPaymentDescription.setOnClickListener(v -> {
            if (listener != null) {
                String paymentOfferUrl = personalAccount.getOfferAutoPayUrl();
                listener.onLicenseClicked(paymentOfferUrl);
            }
        });
    }

    public interface OnStateChangeListener {
        void onAutoPaymentSwitchOn();
        void onLicenseClicked(String url);
    }
}
