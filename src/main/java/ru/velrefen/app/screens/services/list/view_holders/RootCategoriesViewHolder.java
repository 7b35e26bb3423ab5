/*
 * Shows the root categories of the catalogue as a horizontal list inside one row. The holder owns
 * one adapter, created with it. Each bind hands that adapter the categories, the selected category
 * and the click listener. The adapter then redraws every row and marks the one equal to the
 * selected category.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.ServicesRootCategories;

/**
 * The strip of root categories at the top of the catalogue; the selected one is highlighted.
 */
class RootCategoriesViewHolder extends SelfInflatingViewHolder {
    private final RootCategoriesAdapter adapter;

    RootCategoriesViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_root_services, inflater, parent);
        RecyclerView list = itemView.findViewById(R.id.root_services_list);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RootCategoriesAdapter(inflater);
        list.setAdapter(adapter);
    }

    void bind(ServicesRootCategories rootCategories, RootCategoryViewHolder.OnServiceClickListener listener) {
        adapter.setData(rootCategories.getCategories(), rootCategories.getCurrentCategory(), listener);
    }

    private static class RootCategoriesAdapter extends RecyclerView.Adapter<RootCategoryViewHolder> {
        private final LayoutInflater inflater;
        /**
         * The list starts empty, so getItemCount returns 0 before the first bind.
         */
        private List<Service> categories = new ArrayList<>();
        private Service currentCategory;
        private RootCategoryViewHolder.OnServiceClickListener listener;

        RootCategoriesAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setData(List<Service> categories, Service currentCategory, RootCategoryViewHolder.OnServiceClickListener listener) {
            // A null list becomes an empty one, so the strip shows no rows. A non-null list is
            // kept by reference, so changes made to it later appear only after the next notify.
            this.categories = categories == null ? new ArrayList<>() : categories;
            this.currentCategory = currentCategory;
            this.listener = listener;
            // Every row is redrawn, because both the list and the highlighted category may have
            // changed.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RootCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RootCategoryViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RootCategoryViewHolder holder, int position) {
            Service category = categories.get(position);
            // The selection is decided by Service.equals, so it depends on how Service defines
            // equality. A null current category highlights nothing, because equals returns false
            // for null.
            holder.bind(category, category.equals(currentCategory), listener);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
