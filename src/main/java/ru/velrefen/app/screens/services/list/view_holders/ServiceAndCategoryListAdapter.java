/*
 * Maps each entry of the inherited items list to one of three row kinds by its runtime class, then
 * builds and binds the matching holder. getItemViewType picks the kind, onCreateViewHolder creates
 * the holder for it, and onBindViewHolder casts the item to the class that holder expects. So the
 * list may hold only ConfigurationItem, ServicesRootCategories and Service objects. The address
 * and root-category listeners are handed over at bind time. The tile listeners are read from the
 * fields at click time.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.AddressDropDownViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.ServicesRootCategories;

/**
 * Rows of the services catalogue: the address, the strip of root categories, then the services and
 * subcategories of the selected category as tiles.
 */
public class ServiceAndCategoryListAdapter extends MainAdapter {

    /**
     * The type ids only need to differ from each other within this adapter.
     */
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_ROOT_CATEGORIES = 2;
    private static final int TYPE_SERVICE = 3;

    /**
     * Both flags are fixed at construction and passed to every tile holder this adapter creates.
     */
    private final boolean showServiceCategory;
    private final boolean showServicePrice;
    private CategoryViewHolder.OnServiceClickListener onServiceClickListener;
    private CategoryViewHolder.OnServiceClickListener onCategoryClickListener;
    private RootCategoryViewHolder.OnServiceClickListener onServiceRootCategoryClickListener;
    private AddressDropDownViewHolder.OnAddressClickListener onAddressClickListener;

    public ServiceAndCategoryListAdapter(LayoutInflater inflater, boolean showServiceCategory, boolean showServicePrice) {
        super(inflater);
        this.showServiceCategory = showServiceCategory;
        this.showServicePrice = showServicePrice;
    }

    public void setOnServiceClickListener(CategoryViewHolder.OnServiceClickListener listener) {
        onServiceClickListener = listener;
    }

    public void setOnCategoryClickListener(CategoryViewHolder.OnServiceClickListener listener) {
        onCategoryClickListener = listener;
    }

    public void setOnServiceRootCategoryClickListener(RootCategoryViewHolder.OnServiceClickListener listener) {
        onServiceRootCategoryClickListener = listener;
    }

    public void setOnAddressClickListener(AddressDropDownViewHolder.OnAddressClickListener listener) {
        onAddressClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any class other than the two checked here counts as a service row.
        if (item instanceof ConfigurationItem) return TYPE_ADDRESS;
        if (item instanceof ServicesRootCategories) return TYPE_ROOT_CATEGORIES;
        // Every item that reaches this fallback must be a Service, since onBindViewHolder casts it
        // to Service.
        return TYPE_SERVICE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADDRESS:
                return new AddressDropDownViewHolder(inflater, parent);
            case TYPE_ROOT_CATEGORIES:
                return new RootCategoriesViewHolder(inflater, parent);
            default:
                // The holder takes price first, then category, the reverse of the field order.
                return new CategorySmallViewHolder(showServicePrice, showServiceCategory, inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatches on the holder's class rather than the view type, so each branch casts the
        // item to the class that getItemViewType matched for that holder.
        if (holder instanceof AddressDropDownViewHolder) {
            ((AddressDropDownViewHolder) holder).bind((ConfigurationItem) item, onAddressClickListener);
        } else if (holder instanceof RootCategoriesViewHolder) {
            ((RootCategoriesViewHolder) holder).bind((ServicesRootCategories) item, onServiceRootCategoryClickListener);
        } else if (holder instanceof CategorySmallViewHolder) {
            // A subcategory opens as a category; a service opens its card.
            ((CategorySmallViewHolder) holder).bind((Service) item, service -> {
                // The field is read when the tile is clicked, not when it is bound, so a listener
                // set after binding still takes effect.
                CategoryViewHolder.OnServiceClickListener listener = service.isCategory() ? onCategoryClickListener : onServiceClickListener;
                // With no listener set for that kind, the click is ignored.
                if (listener != null) {
                    listener.onServiceClicked(service);
                }
            });
        }
    }
}
