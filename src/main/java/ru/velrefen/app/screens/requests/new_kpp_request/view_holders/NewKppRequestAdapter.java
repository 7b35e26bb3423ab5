/*
 * Turns the pass request form's flat item list into rows, choosing the row kind from each item's
 * class: an address picker, a single fixed address, a dates row bound to the whole request model,
 * section headers, visitor and car rows, and the service's dynamic fields. Every listener arrives
 * in the constructor and is handed to the holders on bind, so the screen handles the taps while
 * the rows only display. A single field row can be redrawn through updateObjectDynamicField.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.app.screens.requests.new_request.view_holders.DynamicFieldInputViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;
import ru.velrefen.domain.models.adapter_items.AddressSelector;

/**
 * Rows of the pass request form: the address, the dates, the visitors and cars, and the service's
 * fields.
 */
public class NewKppRequestAdapter extends MainAdapter {

    /**
     * View type codes; each maps to one holder class in onCreateViewHolder, and TYPE_VISITOR and
     * TYPE_TRANSPORT map to the same one.
     */
    private static final int TYPE_ADDRESS_SELECTOR = 1;
    private static final int TYPE_ADDRESS = 2;
    private static final int TYPE_DATES = 3;
    private static final int TYPE_HEADER = 4;
    private static final int TYPE_VISITOR = 5;
    private static final int TYPE_TRANSPORT = 6;
    private static final int TYPE_FIELD = 7;

    private final AddressDropDownViewHolder.OnAddressClickListener addressClickListener;
    private final KppDateFieldViewHolder.KppDateClickListener dateClickListener;
    private final KppGuestViewHolder.OnGuestClickListener<Visitor> visitorClickListener;
    private final KppGuestViewHolder.OnGuestClickListener<Transport> transportClickListener;
    private final DynamicFieldInputViewHolder.Callbacks fieldCallbacks;

    public NewKppRequestAdapter(LayoutInflater inflater,
                                AddressDropDownViewHolder.OnAddressClickListener addressClickListener,
                                KppDateFieldViewHolder.KppDateClickListener dateClickListener,
                                KppGuestViewHolder.OnGuestClickListener<Visitor> visitorClickListener,
                                KppGuestViewHolder.OnGuestClickListener<Transport> transportClickListener,
                                DynamicFieldInputViewHolder.Callbacks fieldCallbacks) {
        super(inflater);
        this.addressClickListener = addressClickListener;
        this.dateClickListener = dateClickListener;
        this.visitorClickListener = visitorClickListener;
        this.transportClickListener = transportClickListener;
        this.fieldCallbacks = fieldCallbacks;
    }

    /**
     * Redraws the row of the field, found by identity.
     */
    public void updateObjectDynamicField(ObjectDynamicField field) {
        // Compares by reference, not equals, so only the very object held in the list matches; the
        // first match is redrawn, and a field that is not in the list changes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == field) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Checks run top to bottom and the first match wins; an item of none of these classes
        // falls through to a field row and is then cast to ObjectDynamicField in onBindViewHolder.
        if (item instanceof AddressSelector) return TYPE_ADDRESS_SELECTOR;
        if (item instanceof ConfigurationItem) return TYPE_ADDRESS;
        if (item instanceof NewKppRequestModel) return TYPE_DATES;
        if (item instanceof GuestsHeader) return TYPE_HEADER;
        if (item instanceof Visitor) return TYPE_VISITOR;
        if (item instanceof Transport) return TYPE_TRANSPORT;
        return TYPE_FIELD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADDRESS_SELECTOR:
                return new AddressDropDownViewHolder(inflater, parent);
            case TYPE_ADDRESS:
                return new AddressViewHolder(inflater, parent);
            case TYPE_DATES:
                return new KppDateFieldViewHolder(inflater, parent);
            case TYPE_HEADER:
                return new GuestsHeaderViewHolder(inflater, parent);
            case TYPE_VISITOR:
            case TYPE_TRANSPORT:
                // Visitors and cars share one holder class, so a recycled holder may show either;
                // onBindViewHolder picks the bind overload from the item.
                return new KppGuestViewHolder(inflater, parent);
            default:
                return new DynamicFieldInputViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatch is on the holder's class, which onCreateViewHolder chose from this same item's
        // view type, so each cast below matches the item. For an address picker row only the
        // ConfigurationItem inside the AddressSelector reaches the holder.
        if (holder instanceof AddressDropDownViewHolder) {
            ((AddressDropDownViewHolder) holder).bind(((AddressSelector) item).getConfigurationItem(), addressClickListener);
        } else if (holder instanceof AddressViewHolder) {
            ((AddressViewHolder) holder).bind((ConfigurationItem) item);
        } else if (holder instanceof KppDateFieldViewHolder) {
            ((KppDateFieldViewHolder) holder).bind((NewKppRequestModel) item, dateClickListener);
        } else if (holder instanceof GuestsHeaderViewHolder) {
            ((GuestsHeaderViewHolder) holder).bind((GuestsHeader) item);
        } else if (holder instanceof KppGuestViewHolder) {
            // The item, not the holder, tells a visitor from a car, because both view types create
            // a KppGuestViewHolder.
            if (item instanceof Visitor) {
                ((KppGuestViewHolder) holder).bind((Visitor) item, visitorClickListener);
            } else {
                ((KppGuestViewHolder) holder).bind((Transport) item, transportClickListener);
            }
        } else if (holder instanceof DynamicFieldInputViewHolder) {
            ((DynamicFieldInputViewHolder) holder).bind((ObjectDynamicField) item, fieldCallbacks);
        }
    }

    /**
     * Title of the visitors or the cars, with a button that adds one.
     */
    public static class GuestsHeader {
        /**
         * String resources for the title and the add button text, and the action run when the add
         * button is tapped; the nested holder reads these private fields directly.
         */
        private final int titleRes;
        private final int addButtonRes;
        private final Runnable onAddClicked;

        public GuestsHeader(int titleRes, int addButtonRes, Runnable onAddClicked) {
            this.titleRes = titleRes;
            this.addButtonRes = addButtonRes;
            this.onAddClicked = onAddClicked;
        }
    }

    private static class GuestsHeaderViewHolder extends SelfInflatingViewHolder {
        private final TextView titleView;
        private final TextView addButton;

        GuestsHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_kpp_guests_header, inflater, parent);
            titleView = itemView.findViewById(R.id.guests_title);
            addButton = itemView.findViewById(R.id.guests_add_button);
        }

        void bind(GuestsHeader header) {
            titleView.setText(header.titleRes);
            addButton.setText(header.addButtonRes);
            // Wrapping run() in a lambda points the button at the header bound now, so a recycled
            // header row never runs the previous header's action.
            addButton.setOnClickListener(v -> header.onAddClicked.run());
        }
    }
}
