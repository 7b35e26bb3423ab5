/*
 * Maps each dashboard item to a row type by its class and builds and binds the matching holder.
 * Nested lists show debtor accounts, per-address debt cards and news. The screen installs
 * listeners through setters, and holders read them when they bind, not when they are created. Null
 * listeners are ignored by the click helper or by explicit checks. The debtor row is hidden
 * through the flag, not removed from the items.
 */
package ru.velrefen.app.screens.dashboard.view_holders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.app.screens.adverts.details.AdvertDetailsActivity;
import ru.velrefen.app.screens.dashboard.adapters.AdvertDashboardAdapter;
import ru.velrefen.app.screens.dashboard.adapters.DebtInfoAdapter;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.DebtorInfo;
import ru.velrefen.domain.models.DebtsList;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.DashboardAdverts;
import ru.velrefen.domain.models.adapter_items.DebtsExtraButton;
import ru.velrefen.domain.models.adapter_items.NewsExtraButton;
import ru.velrefen.domain.models.adapter_items.Powered;
import ru.velrefen.domain.models.adapter_items.RateAppData;
import ru.velrefen.domain.models.adapter_items.ServiceExtraButton;
import ru.velrefen.domain.models.adapter_items.SmartPaymentButton;
import ru.velrefen.helpers.ImagesHelper;
import ru.velrefen.helpers.StringsHelper;

/**
 * Rows of the dashboard: the debtor message, the debts, the news strip, the popular services, the
 * "all ..." buttons and the rate-app, powered-by and smart-payment cards. The row type follows the
 * item's class.
 */
public class DashboardAdapter extends MainAdapter {

    /**
     * These values only need to be distinct. They link getItemViewType to the two switch
     * statements below.
     */
    private static final int TYPE_DEBTOR_INFO = 0;
    private static final int TYPE_DEBTS = 1;
    private static final int TYPE_DEBTS_BUTTON = 2;
    private static final int TYPE_ADVERTS = 3;
    private static final int TYPE_NEWS_BUTTON = 4;
    private static final int TYPE_SERVICE = 5;
    private static final int TYPE_SERVICES_BUTTON = 6;
    private static final int TYPE_RATE_APP = 7;
    private static final int TYPE_POWERED = 8;
    private static final int TYPE_SMART_PAYMENT = 9;

    /**
     * Used only to build and start the news details intent, so it must be attached when a news
     * item is tapped.
     */
    private final Fragment fragment;

    /**
     * Every listener may stay null; taps are then ignored.
     */
    private OnServiceClickListener onServiceClickListener;
    private OnClickListener onMoreNewsClickListener;
    private OnClickListener onRateClickListener;
    private OnClickListener onPoweredClickListener;
    private OnClickListener onMoreServicesClickListener;
    private OnClickListener onSmartPaymentClickListener;
    private OnClickListener onMoreDebtsClickListener;
    private OnClickListener closePayDebtClicked;
    private OnPayDebtClickListener onPayDebtClicked;
    private DebtViewHolder.OnPayClickListener debtPayClickListener;
    private DebtViewHolder.OnDetailsClickListener detailsClickListener;
    /**
     * Boxed, and only TRUE shows the debtor row, so null hides it just like false.
     */
    private Boolean flagShowMesDebt = true;

    public DashboardAdapter(LayoutInflater inflater, Fragment fragment) {
        super(inflater);
        this.fragment = fragment;
    }

    public void setOnServiceClickListener(OnServiceClickListener onServiceClickListener) {
        this.onServiceClickListener = onServiceClickListener;
    }

    public void setOnMoreNewsClickListener(OnClickListener onMoreNewsClickListener) {
        this.onMoreNewsClickListener = onMoreNewsClickListener;
    }

    public void setOnRateClickListener(OnClickListener onRateClickListener) {
        this.onRateClickListener = onRateClickListener;
    }

    public void setOnPoweredClickListener(OnClickListener onPoweredClickListener) {
        this.onPoweredClickListener = onPoweredClickListener;
    }

    public void setOnMoreServicesClickListener(OnClickListener onMoreServicesClickListener) {
        this.onMoreServicesClickListener = onMoreServicesClickListener;
    }

    public void setDebtPayClickListener(DebtViewHolder.OnPayClickListener debtPayClickListener) {
        this.debtPayClickListener = debtPayClickListener;
    }

    public void setDetailsClickListener(DebtViewHolder.OnDetailsClickListener detailsClickListener) {
        this.detailsClickListener = detailsClickListener;
    }

    public void setOnSmartPaymentClickListener(OnClickListener onSmartPaymentClickListener) {
        this.onSmartPaymentClickListener = onSmartPaymentClickListener;
    }

    public void setOnMoreDebtsClickListener(OnClickListener onMoreDebtsClickListener) {
        this.onMoreDebtsClickListener = onMoreDebtsClickListener;
    }

    public void setOnPayDebtClicked(OnPayDebtClickListener onPayDebtClicked) {
        this.onPayDebtClicked = onPayDebtClicked;
    }

    public void setClosePayDebtClicked(OnClickListener closePayDebtClicked) {
        this.closePayDebtClicked = closePayDebtClicked;
    }

    /**
     * With false the debtor message row is left empty.
     */
    public void setFlagShowMesDebt(Boolean flagShowMesDebt) {
        // Does not notify the adapter, so the change shows when the debtor row is next bound.
        this.flagShowMesDebt = flagShowMesDebt;
    }

    /**
     * Replaces the inherited inflater. Only holders and debt cards created afterwards use the new
     * one.
     */
    public void setLayoutInflanter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item class outside the ten checked fails here with IllegalArgumentException.
        Object item = items.get(position);
        if (item instanceof DebtorInfo) return TYPE_DEBTOR_INFO;
        if (item instanceof DebtsList) return TYPE_DEBTS;
        if (item instanceof DebtsExtraButton) return TYPE_DEBTS_BUTTON;
        if (item instanceof DashboardAdverts) return TYPE_ADVERTS;
        if (item instanceof NewsExtraButton) return TYPE_NEWS_BUTTON;
        if (item instanceof Service) return TYPE_SERVICE;
        if (item instanceof ServiceExtraButton) return TYPE_SERVICES_BUTTON;
        if (item instanceof RateAppData) return TYPE_RATE_APP;
        if (item instanceof Powered) return TYPE_POWERED;
        if (item instanceof SmartPaymentButton) return TYPE_SMART_PAYMENT;
        throw new IllegalArgumentException("Unknown dashboard item " + item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The three button types and any unmatched value share the extra-button holder. Its text
        // and listener are chosen at bind time.
        switch (viewType) {
            case TYPE_DEBTOR_INFO:
                return new DebtorInfoViewHolder(inflater, parent);
            case TYPE_DEBTS:
                return new DebtsViewHolder(inflater, parent);
            case TYPE_ADVERTS:
                return new AdvertsViewHolder(inflater, parent);
            case TYPE_SERVICE:
                return new ServiceViewHolder(inflater, parent);
            case TYPE_RATE_APP:
                return new CardViewHolder(R.layout.item_dashboard_rate_app, inflater, parent);
            case TYPE_POWERED:
                return new CardViewHolder(R.layout.item_dashboard_powered, inflater, parent);
            case TYPE_SMART_PAYMENT:
                return new CardViewHolder(R.layout.item_dashboard_smart_payment, inflater, parent);
            case TYPE_DEBTS_BUTTON:
            case TYPE_NEWS_BUTTON:
            case TYPE_SERVICES_BUTTON:
            default:
                return new ExtraButtonViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The type is recomputed from the item, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case TYPE_DEBTOR_INFO:
                ((DebtorInfoViewHolder) holder).bind((DebtorInfo) item);
                break;
            case TYPE_DEBTS:
                ((DebtsViewHolder) holder).bind((DebtsList) item);
                break;
            case TYPE_DEBTS_BUTTON:
                ((ExtraButtonViewHolder) holder).bind(R.string.extra_button_all_debts, onMoreDebtsClickListener);
                break;
            case TYPE_ADVERTS:
                ((AdvertsViewHolder) holder).bind((DashboardAdverts) item);
                break;
            case TYPE_NEWS_BUTTON:
                ((ExtraButtonViewHolder) holder).bind(R.string.extra_button_all_news, onMoreNewsClickListener);
                break;
            case TYPE_SERVICE:
                ((ServiceViewHolder) holder).bind((Service) item);
                break;
            case TYPE_SERVICES_BUTTON:
                ((ExtraButtonViewHolder) holder).bind(R.string.extra_button_all_services, onMoreServicesClickListener);
                break;
            case TYPE_RATE_APP:
                ((CardViewHolder) holder).bind(onRateClickListener);
                break;
            case TYPE_POWERED:
                ((CardViewHolder) holder).bind(onPoweredClickListener);
                break;
            case TYPE_SMART_PAYMENT:
                ((CardViewHolder) holder).bind(onSmartPaymentClickListener);
                break;
        }
    }

    /**
     * Null-safe call shared by the buttons and cards.
     */
    private static void click(OnClickListener listener) {
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Message for a debtor: the debt of each personal account or the overall debt for services,
     * a pay button and a close button.
     */
    private class DebtorInfoViewHolder extends SelfInflatingViewHolder {
        private final TextView overallDebt;
        private final RecyclerView accountsDebts;
        private final DebtInfoAdapter debtInfoAdapter;

        DebtorInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_dashboard_debtor_info, inflater, parent);
            overallDebt = itemView.findViewById(R.id.overall_debt);
            accountsDebts = itemView.findViewById(R.id.accounts_debts);
            accountsDebts.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            debtInfoAdapter = new DebtInfoAdapter(inflater);
            accountsDebts.setAdapter(debtInfoAdapter);
        }

        void bind(DebtorInfo debtorInfo) {
            // GONE hides the row but keeps its position and its binding. The rest of bind still
            // runs.
            itemView.setVisibility(Boolean.TRUE.equals(flagShowMesDebt) ? View.VISIBLE : View.GONE);
            debtInfoAdapter.setItems(debtorInfo.getPersonalAccountDebts());
            // The accounts list is hidden when there are no account debts, leaving only the
            // services line, if any.
            accountsDebts.setVisibility(debtorInfo.getPersonalAccountDebts().isEmpty() ? View.GONE : View.VISIBLE);
            Double serviceDebt = debtorInfo.getServiceOverallDebt();
            // Only a positive service debt is shown; null, zero or a negative value hides the
            // line. For example, 1234.5 is formatted with the pattern "0.00".
            if (serviceDebt != null && serviceDebt > 0) {
                overallDebt.setVisibility(View.VISIBLE);
                overallDebt.setText(itemView.getContext().getString(R.string.dashboard_debtor_services_debt,
                        StringsHelper.getFormattedPrice(serviceDebt, "0.00", true)));
            } else {
                overallDebt.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind because the holder is recycled. The debt
            // captured here may be null.
            itemView.findViewById(R.id.pay_debt_button).setOnClickListener(v -> {
                if (onPayDebtClicked != null) {
                    // Passes the captured service debt, which is null when the item had none.
                    onPayDebtClicked.onPayDebtClicked(serviceDebt);
                }
            });
            itemView.findViewById(R.id.close_debt_button).setOnClickListener(v -> click(closePayDebtClicked));
        }
    }

    /**
     * Debts of the addresses, one card each, side by side.
     */
    private class DebtsViewHolder extends SelfInflatingViewHolder {
        /**
         * Each debts row owns its own card adapter.
         */
        private final DebtCardsAdapter debtCardsAdapter = new DebtCardsAdapter();

        DebtsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_dashboard_debts, inflater, parent);
            RecyclerView list = itemView.findViewById(R.id.debts_list);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            list.setAdapter(debtCardsAdapter);
        }

        void bind(DebtsList debtsList) {
            debtCardsAdapter.setDebts(debtsList.getDebts());
        }
    }

    private class DebtCardsAdapter extends RecyclerView.Adapter<DebtViewHolder> {
        private List<AccountPaymentStatus> debts = new ArrayList<>();

        void setDebts(List<AccountPaymentStatus> debts) {
            // Null becomes an empty list. Otherwise the given list itself is kept, not a copy.
            this.debts = debts == null ? new ArrayList<>() : debts;
            // Rebinds every card. This also picks up listeners set since the last bind.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DebtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the outer adapter's inflater as it is when the card is created.
            return new DebtViewHolder(R.layout.item_dashboard_debt, inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull DebtViewHolder holder, int position) {
            // Both listeners are read from the outer adapter at bind time and may be null.
            holder.bind(debts.get(position), debtPayClickListener, detailsClickListener);
        }

        @Override
        public int getItemCount() {
            return debts.size();
        }
    }

    /**
     * The latest news side by side; a news item opens its details.
     */
    private class AdvertsViewHolder extends SelfInflatingViewHolder {
        private final AdvertDashboardAdapter advertsAdapter;

        AdvertsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_dashboard_adverts, inflater, parent);
            RecyclerView list = itemView.findViewById(R.id.adverts_list);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            // A news tap opens its details activity. Returning kotlin.Unit.INSTANCE satisfies a
            // Kotlin function type that returns Unit.
            advertsAdapter = new AdvertDashboardAdapter(advert -> {
                Bundle navigationBundle = new Bundle();
                // The news id travels inside a nested bundle stored under the details activity's
                // navigation-bundle extra.
                navigationBundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, advert.getId());
                // requireContext throws if the fragment is no longer attached when the tap
                // arrives.
                Intent intent = new Intent(fragment.requireContext(), AdvertDetailsActivity.class);
                intent.putExtra(AdvertDetailsActivity.ARG_NAVIGATION_BUNDLE, navigationBundle);
                fragment.startActivity(intent);
                return kotlin.Unit.INSTANCE;
            });
            list.setAdapter(advertsAdapter);
        }

        void bind(DashboardAdverts adverts) {
            advertsAdapter.submitList(adverts.getAdverts());
        }
    }

    private class ServiceViewHolder extends SelfInflatingViewHolder {
        private final ImageView icon;
        private final TextView name;

        ServiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_dashboard_service, inflater, parent);
            icon = itemView.findViewById(R.id.service_icon);
            name = itemView.findViewById(R.id.service_name);
        }

        void bind(Service service) {
            name.setText(service.getName());
            ImagesHelper.showServiceIcon(icon, service.getIconUrlBase(), true);
            // Rebound per item so a recycled holder reports the service it now shows.
            itemView.setOnClickListener(v -> {
                if (onServiceClickListener != null) {
                    onServiceClickListener.onServiceClicked(service);
                }
            });
        }
    }

    /**
     * Static, since it uses no adapter state; the text and listener come from bind.
     */
    private static class ExtraButtonViewHolder extends SelfInflatingViewHolder {
        private final TextView button;

        ExtraButtonViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_dashboard_extra_button, inflater, parent);
            button = itemView.findViewById(R.id.extra_button);
        }

        void bind(int textRes, OnClickListener listener) {
            button.setText(textRes);
            button.setOnClickListener(v -> click(listener));
        }
    }

    /**
     * A card that reacts to a tap as a whole.
     */
    private static class CardViewHolder extends SelfInflatingViewHolder {

        CardViewHolder(int layoutId, LayoutInflater inflater, ViewGroup parent) {
            super(layoutId, inflater, parent);
        }

        /**
         * The whole card is the tap target, and a null listener makes the tap do nothing.
         */
        void bind(OnClickListener listener) {
            itemView.setOnClickListener(v -> click(listener));
        }
    }

    /**
     * Callbacks for taps that carry no data.
     */
    public interface OnClickListener {
        void onClick();
    }

    public interface OnServiceClickListener {
        void onServiceClicked(Service service);
    }

    /**
     * The balance is the debtor row's service debt and may be null.
     */
    public interface OnPayDebtClickListener {
        void onPayDebtClicked(Double balance);
    }
}
