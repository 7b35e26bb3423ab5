/*
 * Shows a list of arbitrary items in a dialog and reports the tapped one. open builds the dialog
 * through newInstance, which puts the items into the arguments only when every one is Parcelable
 * and otherwise keeps them in the items field. onCreateView takes the items from the arguments
 * when the field is empty, and closes the dialog when neither source has them. ItemsAdapter and
 * ItemViewHolder draw each item, and a tap goes through onItemSelected to the listener and then
 * dismisses the dialog.
 */
package ru.velrefen.app.screens._base.ui.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.domain.models.NamedDropDownType;

/**
 * List to pick one item from (addresses, services). Items that are {@link NamedDropDownType}
 * show their label and sub-label. The picked item goes to the parent fragment or else the host
 * activity, if it implements {@link DropDownDialogActionListener}.
 */
public class DropDownDialog extends DialogFragment {

    public static final String TAG = DropDownDialog.class.getCanonicalName();

    private static final String ARG_ITEMS = "ARG_ITEMS";

    /**
     * Items that are not Parcelable cannot go into the arguments; they are kept here and the
     * dialog closes if it is recreated without them.
     */
    private List<?> items;

    /**
     * The dialog is shown on the fragment's child fragment manager, so getParentFragment in
     * onItemSelected returns this fragment. An IllegalStateException, for example from committing
     * after the fragment's state was saved, means the dialog is simply not shown and nothing is
     * reported.
     */
    public static void open(Fragment fragment, List<?> items) {
        try {
            newInstance(items).show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    private static DropDownDialog newInstance(List<?> items) {
        DropDownDialog dialog = new DropDownDialog();
        // Counts the Parcelable items. For a list of three where one is a plain String,
        // parcelables holds 2, the sizes differ and the whole list goes into the field instead, so
        // a mixed list is not split between the two stores.
        ArrayList<Parcelable> parcelables = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Parcelable) {
                parcelables.add((Parcelable) item);
            }
        }
        // An empty list passes this test (0 == 0) and is stored in the arguments, so the dialog
        // opens with no rows.
        if (parcelables.size() == items.size()) {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ARG_ITEMS, parcelables);
            dialog.setArguments(arguments);
        } else {
            dialog.items = items;
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets its content, which is
        // why it is done here at view creation.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The field is set only on the instance built by newInstance. After recreation it is null
        // and the list comes back from the arguments.
        if (items == null && getArguments() != null) {
            items = getArguments().getParcelableArrayList(ARG_ITEMS);
        }
        // Returning null leaves the dialog without content while it closes, instead of showing an
        // empty list.
        if (items == null) {
            dismissAllowingStateLoss();
            return null;
        }
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.dialog_drop_down, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new ItemsAdapter());
        return list;
    }

    /**
     * A parent fragment, when there is one, is the only candidate. If it does not implement the
     * listener, the activity is not tried and the pick is dropped, yet the dialog still closes.
     */
    private void onItemSelected(Object item) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof DropDownDialogActionListener) {
                ((DropDownDialogActionListener) parentFragment).onDropDownItemSelected(item);
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof DropDownDialogActionListener) {
                ((DropDownDialogActionListener) activity).onDropDownItemSelected(item);
            }
        }
        try {
            dismiss();
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * Reads the enclosing dialog's items field, so it is only created after onCreateView has made
     * sure the field is not null.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final TextView subLabel;

        ItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(android.R.id.text1);
            subLabel = itemView.findViewById(android.R.id.text2);
        }

        /**
         * NamedDropDownType items use both lines and hide the second when the sub-label is null or
         * empty. Any other item is shown through String.valueOf, so a null item appears as the
         * text "null" with the second line hidden.
         */
        void bind(Object item) {
            if (item instanceof NamedDropDownType) {
                label.setText(((NamedDropDownType) item).getLabel());
                String sub = ((NamedDropDownType) item).getSubLabel();
                subLabel.setText(sub);
                subLabel.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
            } else {
                label.setText(String.valueOf(item));
                subLabel.setVisibility(View.GONE);
            }
            // The click listener is set on each bind so that a recycled row reports the item it
            // now shows.
            itemView.setOnClickListener(v -> onItemSelected(item));
        }
    }

    public interface DropDownDialogActionListener {
        void onDropDownItemSelected(Object item);
    }
}
