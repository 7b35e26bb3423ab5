/*
 * Maps each entry of the inherited items list to one of four row kinds by its runtime class, then
 * builds and binds the matching holder. The address, extra-button and service rows get the
 * listener stored by their setter. The listener is passed at bind time, so rows bound before a
 * setter call keep the old one. The no-results row is inflated from a fixed layout and gets no
 * data.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.AddressDropDownViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.ExtraButton;
import ru.velrefen.domain.models.adapter_items.NoServicesFound;

/**
 * Rows of the services search: the address, the services and categories found and a button to
 * the whole catalogue, or a note that nothing was found.
 */
public class ServicesSearchResultAdapter extends MainAdapter {

    /**
     * The type ids only need to differ from each other within this adapter.
     */
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_SERVICE = 2;
    private static final int TYPE_NO_SERVICES = 3;
    private static final int TYPE_EXTRA_BUTTON = 4;

    private AddressDropDownViewHolder.OnAddressClickListener onAddressClickListener;
    private CategoryViewHolder.OnServiceClickListener onServiceClickListener;
    private ExtraButtonViewHolder.OnExtraClickListener onExtraClickListener;

    public ServicesSearchResultAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setOnAddressClickListener(AddressDropDownViewHolder.OnAddressClickListener listener) {
        onAddressClickListener = listener;
    }

    public void setOnServiceClickListener(CategoryViewHolder.OnServiceClickListener listener) {
        onServiceClickListener = listener;
    }

    public void setOnExtraClickListener(ExtraButtonViewHolder.OnExtraClickListener listener) {
        onExtraClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof ConfigurationItem) return TYPE_ADDRESS;
        // NoServicesFound and ExtraButton are marker items checked before the fallback. Any other
        // item counts as a service row and is cast to Service when bound.
        if (item instanceof NoServicesFound) return TYPE_NO_SERVICES;
        if (item instanceof ExtraButton) return TYPE_EXTRA_BUTTON;
        return TYPE_SERVICE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADDRESS:
                return new AddressDropDownViewHolder(inflater, parent);
            case TYPE_NO_SERVICES:
                return new NoServicesFoundViewHolder(inflater, parent);
            case TYPE_EXTRA_BUTTON:
                return new ExtraButtonViewHolder(inflater, parent);
            default:
                // Service rows here use CategoryViewHolder, while the catalogue adapter uses the
                // smaller tile holder.
                return new CategoryViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // A NoServicesFoundViewHolder matches none of the branches below, so binding leaves its
        // static layout as it is.
        if (holder instanceof AddressDropDownViewHolder) {
            ((AddressDropDownViewHolder) holder).bind((ConfigurationItem) item, onAddressClickListener);
        } else if (holder instanceof ExtraButtonViewHolder) {
            ((ExtraButtonViewHolder) holder).bind((ExtraButton) item, onExtraClickListener);
        } else if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind((Service) item, onServiceClickListener);
        }
    }

    /**
     * Note that the search found no service.
     */
    private static class NoServicesFoundViewHolder extends SelfInflatingViewHolder {
        /**
         * SelfInflatingViewHolder inflates item_no_services_found into the parent. Nothing in the
         * row is bound afterwards.
         */
        NoServicesFoundViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_no_services_found, inflater, parent);
        }
    }
}
