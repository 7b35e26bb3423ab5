/*
 * Shows one visitor or one car of a pass request in a shared row layout: a name line, a details
 * line and a remove cross. The two bind overloads fill the same three views from either model and
 * send taps to a listener typed for that model, so the adapter needs only one holder class for
 * both kinds.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;

/**
 * A visitor or a car on the pass request: a tap edits it, the cross removes it.
 */
public class KppGuestViewHolder extends SelfInflatingViewHolder {
    private final TextView nameView;
    private final TextView detailsView;
    private final TextView removeButton;

    public KppGuestViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_kpp_guest, inflater, parent);
        nameView = itemView.findViewById(R.id.guest_name);
        detailsView = itemView.findViewById(R.id.guest_details);
        removeButton = itemView.findViewById(R.id.guest_remove);
    }

    public void bind(Visitor visitor, OnGuestClickListener<Visitor> listener) {
        nameView.setText(visitor.getFullName());
        detailsView.setText(R.string.kpp_visitor_title);
        // Click listeners are set again on every bind, so a recycled row reports the guest it
        // shows now, never the one it showed before.
        itemView.setOnClickListener(v -> listener.onGuestClicked(visitor));
        removeButton.setOnClickListener(v -> listener.onGuestRemoveClicked(visitor));
    }

    public void bind(Transport transport, OnGuestClickListener<Transport> listener) {
        nameView.setText(transport.getCarNumber());
        String model = transport.getCarModel();
        // TextUtils.isEmpty is true for null as well as for an empty string, so a car with no
        // model shows the generic car title instead.
        detailsView.setText(TextUtils.isEmpty(model)
                ? itemView.getContext().getString(R.string.kpp_transport_title) : model);
        itemView.setOnClickListener(v -> listener.onGuestClicked(transport));
        removeButton.setOnClickListener(v -> listener.onGuestRemoveClicked(transport));
    }

    public interface OnGuestClickListener<T> {
        void onGuestClicked(T guest);

        void onGuestRemoveClicked(T guest);
    }
}
