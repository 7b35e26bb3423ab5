/*
 * Binds each item of the inherited list as a Service in a CategoryViewHolder row, then sets up
 * that row's contract offer link. The service listener is handed to each row as it is bound. The
 * offer listener is read only when a link is clicked, so setting it later still takes effect for
 * rows already shown.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.domain.models.Service;

/**
 * The services of one category; a service with a contract offer shows a link to it.
 */
public class ServiceAdapter extends MainAdapter {

    private CategoryViewHolder.OnServiceClickListener onServiceClickListener;
    private OnServiceOfferClickListener onServiceOfferClickListener;

    public ServiceAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setOnServiceClickListener(CategoryViewHolder.OnServiceClickListener listener) {
        onServiceClickListener = listener;
    }

    public void setOnServiceOfferClickListener(OnServiceOfferClickListener listener) {
        onServiceOfferClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row type and viewType is ignored, so every item must be a Service or
        // the cast in onBindViewHolder fails.
        return new CategoryViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Service service = (Service) items.get(position);
        ((CategoryViewHolder) holder).bind(service, onServiceClickListener);
        // The link is looked up in the row on every bind, so the row layout must contain that id.
        View offerLink = holder.itemView.findViewById(R.id.contract_offer_text);
        boolean showOffer = service.needsShowContractOfferLink();
        offerLink.setVisibility(showOffer ? View.VISIBLE : View.GONE);
        // Rows without an offer have their click listener removed, so a recycled row cannot open
        // the previous service's offer.
        offerLink.setOnClickListener(showOffer ? v -> {
            if (onServiceOfferClickListener != null) {
                // The URL is read at click time from the service bound to this row.
                onServiceOfferClickListener.onServiceOfferClicked(service.getContractOfferUrl());
            }
        } : null);
    }

    public interface OnServiceOfferClickListener {
        void onServiceOfferClicked(String url);
    }
}
