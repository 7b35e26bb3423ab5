package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.databinding.ItemRequestInfoControlsBinding;
import ru.velrefen.domain.models.Request;

/**
 * The actions at the end of the request details. A solved request can be sent back for revision;
 * a solved or closed one can be rated (or its rating changed).
 */
class RequestInfoControlsViewHolder extends RecyclerView.ViewHolder {
    private final ItemRequestInfoControlsBinding binding;

    RequestInfoControlsViewHolder(ItemRequestInfoControlsBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    void bind(Request request,
              RequestFullInfoAdapter.OnRequestActionClickListener onSendBackForRevisionClickListener,
              RequestFullInfoAdapter.OnRequestActionClickListener onSetRatingClickListener) {
        Context context = itemView.getContext();
        // The request carries its status only as the shown label, so the label tells the state.
        String status = request.getStatusStr();
        boolean solved = context.getString(R.string.title_request_state_key_solved).equals(status);
        boolean closed = context.getString(R.string.title_request_state_key_closed).equals(status);

        binding.buttonSendBackForRevision.setVisibility(solved && request.getService() != null ? View.VISIBLE : View.GONE);
        binding.buttonSetRating.setVisibility(solved || closed ? View.VISIBLE : View.GONE);
        binding.buttonSetRating.setText(request.getRateInfo() == null ? R.string.request_set_rating : R.string.request_change_rating);
        binding.getRoot().setVisibility(solved || closed ? View.VISIBLE : View.GONE);

        binding.buttonSendBackForRevision.setOnClickListener(v -> {
            if (onSendBackForRevisionClickListener != null) {
                onSendBackForRevisionClickListener.onRequestActionClicked(request);
            }
        });
        binding.buttonSetRating.setOnClickListener(v -> {
            if (onSetRatingClickListener != null) {
                onSetRatingClickListener.onRequestActionClicked(request);
            }
        });
    }
}
