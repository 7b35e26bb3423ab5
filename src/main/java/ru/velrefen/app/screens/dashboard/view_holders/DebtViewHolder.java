/*
 * Binds one AccountPaymentStatus to a dashboard debt card: header, address, coloured balance and a
 * pay button, plus an optional details button. The status type chooses where the balance and
 * address come from. Utilities and repair types use the first item's personal account and name,
 * and the bulk types use the status sum and a fixed "total" string. The sign of the balance then
 * drives the header prefix, the colours and the button label, and clicks are forwarded to the two
 * listener interfaces.
 */
package ru.velrefen.app.screens.dashboard.view_holders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;

public class DebtViewHolder extends SelfInflatingViewHolder {
	private TextView headerTextView;
	private TextView addressTextView;
	private TextView balanceTextView;
	private Button payButton;
	/**
	 * May be absent from the inflated layout, so every use is null-checked.
	 */
	private TextView detailsButton;

	DebtViewHolder(@LayoutRes int layoutId, LayoutInflater inflater, ViewGroup parent) {
		super(layoutId, inflater, parent);
		headerTextView = itemView.findViewById(R.id.header);
		addressTextView = itemView.findViewById(R.id.address);
		balanceTextView = itemView.findViewById(ru.velrefen.R.id.balance);
		payButton = itemView.findViewById(ru.velrefen.R.id.pay_button);
		detailsButton = itemView.findViewById(ru.velrefen.R.id.details_button);
	}


	public void bind(AccountPaymentStatus status, OnPayClickListener listener, OnDetailsClickListener detailsListener) {
		if (detailsButton != null) {
			// The details button is visible only when the flavour_moe resource string equals
			// "CityBusiness".
			if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_moe))) {
				detailsButton.setVisibility(View.VISIBLE);
			} else {
				detailsButton.setVisibility(View.GONE);
			}
		}


		String address;
		double balance;

		String headerSuffix = "";

		// Strings and colours come from the application context, while the visibility check above
		// uses the item view's context.
		Context context = App.getContext();

		if (status != null) {
			switch (status.getType()) {
				case UTILITIES:
					// A missing or empty item list gives an empty address and a zero balance; a
					// missing personal account keeps the name but gives balance 0 and no header
					// suffix.
					if (status.getItems() != null && !status.getItems().isEmpty()) {
						PersonalAccount personalAccount = status.getItems().get(0).getPersonalAccount();
						if (personalAccount != null) {
							balance = personalAccount.getUtilitiesBalance();
							headerSuffix = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_hcu);
						} else {
							balance = 0;
						}
						// The flavour strings are tested in the order las, meta, sajva, and the
						// first one equal to "CityBusiness" picks the StringsHelper formatter for
						// the first item's name; otherwise the raw name is shown.
						address = "CityBusiness".equals(context.getString(ru.velrefen.R.string.flavour_las)) ? StringsHelper.getLasAddress(status.getItems().get(0).getName()) :
								"CityBusiness".equals(context.getString(ru.velrefen.R.string.flavour_meta)) ? StringsHelper.getMetaAddress(status.getItems().get(0).getName()) :
										"CityBusiness".equals(context.getString(ru.velrefen.R.string.flavour_sajva)) ? StringsHelper.getSajvaAddress(status.getItems().get(0).getName()) :
												status.getItems().get(0).getName();
					} else {
						address = "";
						balance = 0;
					}
					break;
				case REPAIR:
					if (status.getItems() != null && !status.getItems().isEmpty()) {
						PersonalAccount personalAccount = status.getItems().get(0).getPersonalAccount();
						if (personalAccount != null) {
							balance = personalAccount.getRepairsBalance();
							headerSuffix = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_repair);
						} else {
							balance = 0;
						}
						address = status.getItems().get(0).getName();
					} else {
						address = "";
						balance = 0;
					}
					break;
				case BULK_TOTAL_PAYMENT:
					// Bulk types take the balance from getSum and show the "total" string in the
					// address slot; BULK_TOTAL_PAYMENT keeps the empty header suffix.
					balance = status.getSum();
					address = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_total);
					break;
				case BULK_UTILITIES_PAYMENT:
					balance = status.getSum();
					headerSuffix = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_hcu_total);
					address = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_total);
					break;
				case BULK_REPAIR_PAYMENT:
					balance = status.getSum();
					headerSuffix = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_repair_total);
					address = context.getString(ru.velrefen.R.string.summary_screen_header_suffix_total);
					break;
				default:
					address = "";
					balance = 0;
					break;
			}
		} else {
			address = "";
			balance = 0;
		}

		// A zero balance counts as paid. For example, 200 gives the paid prefix, the success
		// colour, the btn_bg_small tint and "fillup", while -150.5 gives the unpaid prefix, the
		// alert colour, the message_for_debtor tint and "pay".
		String header = context.getString(balance >= 0 ?
														  ru.velrefen.R.string.summary_screen_header_paid_prefix :
														  ru.velrefen.R.string.summary_screen_header_unpaid_prefix);
		// With an empty suffix the header still ends with the separating space.
		headerTextView.setText(String.format("%s %s", header, headerSuffix));

		addressTextView.setText(address);

		balanceTextView.setTextColor(ContextCompat.getColor(context, balance >= 0 ? ru.velrefen.R.color.statuses_success : ru.velrefen.R.color.statuses_alert));
		balanceTextView.setText(StringsHelper.getFormattedPrice(balance,"0.00", true));

		// This uses <= rather than >=, so a zero balance gets the message_for_debtor tint while
		// its label is "fillup".
		if (balance <= 0) {
			payButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(ru.velrefen.R.color.message_for_debtor)));
		} else {
			payButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(ru.velrefen.R.color.btn_bg_small)));
		}
		payButton.setText(balance >= 0 ? ru.velrefen.R.string.fillup : ru.velrefen.R.string.pay);
		// The listener receives the same status that was bound, which may be null.
		payButton.setOnClickListener(v -> {
			if(listener != null) {
				listener.onPayClickListener(status);
			}
		});

		if (detailsButton != null) {
			detailsButton.setOnClickListener(v -> {
				if (detailsListener != null) {
					detailsListener.onDetailsClickListener();
				}
			});
		}
	}

	public interface OnPayClickListener {
		void onPayClickListener(AccountPaymentStatus status);
	}

	public interface OnDetailsClickListener {
		void onDetailsClickListener();
	}
}
