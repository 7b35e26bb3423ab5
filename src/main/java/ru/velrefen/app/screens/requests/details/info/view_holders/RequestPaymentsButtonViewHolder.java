/*
 * Inflates a one-button row and, on each bind, sets a click on the whole item view that hands the
 * bound request to the listener given with it. A null listener is allowed and makes taps do
 * nothing. Rebinding a recycled row replaces the earlier click.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Request;

/**
 * Button that opens the bills of the request.
 */
public class RequestPaymentsButtonViewHolder extends SelfInflatingViewHolder {

    RequestPaymentsButtonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_payments_button, inflater, parent);
    }

    void bind(Request request, OnRequestPayClickListener listener) {
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRequestShowPaymentsClicked(request);
            }
        });
    }

    public interface OnRequestPayClickListener {
        void onRequestShowPaymentsClicked(Request request);
    }
}
