/*
 * Shows the advert categories in a panel and reports the tapped one. setInfo stores the categories
 * and the verified flag in the arguments, so they survive recreation and have to be set before the
 * view is created. onCreateView reads them back, treating missing arguments as an empty list and
 * an unverified user, and hands them to CategoriesAdapter. Each CategoryViewHolder marks the
 * selected category and shows a lock on private ones for unverified users, and its click goes
 * through onCategorySelected.
 */
package ru.velrefen.app.screens.adverts.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.domain.models.AdvertCategory;

/**
 * Bottom panel with the news categories; the selected one is marked, and private ones are locked
 * for a user who is not verified. The picked category goes to the parent fragment or else the host
 * activity, whichever implements {@link CategorySelectionListener}.
 */
public class AdvertsCategoriesBottomFragment extends Fragment {

    private static final String ARG_CATEGORIES = "ARG_CATEGORIES";
    private static final String ARG_USER_VERIFIED = "ARG_USER_VERIFIED";

    /**
     * Call before the panel is shown.
     */
    public void setInfo(List<AdvertCategory> categories, boolean userVerified) {
        Bundle arguments = new Bundle();
        // The list is copied into a new ArrayList because the Bundle takes that type, and a null
        // list becomes an empty one. Later adds or removals on the caller's own list are not seen
        // here.
        arguments.putParcelableArrayList(ARG_CATEGORIES, categories == null ? new ArrayList<>() : new ArrayList<>(categories));
        arguments.putBoolean(ARG_USER_VERIFIED, userVerified);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_bottom_adverts_categories, container, false);
        // Without arguments, both reads fall back. The categories become null and then an empty
        // list below, and userVerified becomes false, so private categories show as locked.
        List<AdvertCategory> categories = getArguments() == null ? null : getArguments().getParcelableArrayList(ARG_CATEGORIES);
        boolean userVerified = getArguments() != null && getArguments().getBoolean(ARG_USER_VERIFIED);
        RecyclerView list = view.findViewById(R.id.scroll);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new CategoriesAdapter(inflater, categories == null ? new ArrayList<>() : categories, userVerified));
        return view;
    }

    /**
     * Unlike the dialogs, a parent fragment that does not implement the listener does not block
     * the fallback: the activity is tried next. If neither implements it, the tap does nothing.
     * The panel stays open after a pick.
     */
    private void onCategorySelected(AdvertCategory category) {
        Fragment parent = getParentFragment();
        if (parent instanceof CategorySelectionListener) {
            ((CategorySelectionListener) parent).onCategorySelected(category);
        } else if (getActivity() instanceof CategorySelectionListener) {
            ((CategorySelectionListener) getActivity()).onCategorySelected(category);
        }
    }

    /**
     * Holds the list read once in onCreateView. The adapter itself offers no way to replace it.
     */
    private class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private final LayoutInflater inflater;
        private final List<AdvertCategory> categories;
        private final boolean userVerified;

        CategoriesAdapter(LayoutInflater inflater, List<AdvertCategory> categories, boolean userVerified) {
            this.inflater = inflater;
            this.categories = categories;
            this.userVerified = userVerified;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_advert_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position), userVerified);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final View selectedMark;
        private final View lock;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category_name);
            selectedMark = itemView.findViewById(R.id.category_selected);
            lock = itemView.findViewById(R.id.category_lock);
        }

        void bind(AdvertCategory category, boolean userVerified) {
            name.setText(category.getName());
            // INVISIBLE keeps the mark's space so the names line up whether a category is selected
            // or not; the lock uses GONE instead.
            selectedMark.setVisibility(category.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // The lock shows only for a private category when the user is not verified; a private
            // category for a verified user shows no lock. The click below is set either way, so a
            // locked category is still reported.
            lock.setVisibility(category.isPrivate() && !userVerified ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> onCategorySelected(category));
        }
    }

    public interface CategorySelectionListener {
        void onCategorySelected(AdvertCategory category);
    }
}
