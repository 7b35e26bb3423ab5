/*
 * Renders one request row. The constructor finds every child view once, and bind fills them from a
 * Request: it tints the row by position and the service plate by service colour, then sets the
 * click handler and three notification badges. Because holders are reused, bind sets every view in
 * both branches instead of relying on earlier state.
 */
package ru.velrefen.app.screens.requests.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.ImagesHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class RequestItemViewHolder extends SelfInflatingViewHolder {
    private final View servicePlate;
    private final ImageView serviceIcon;
    private final TextView requestId;
    private final TextView actualDate;
    private final TextView status;
    private final TextView serviceName;
    private View statusNotificationBadge;
    private View paymentNotificationBadge;
    private View chatNotificationBadge;

    RequestItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request, inflater, parent);
        servicePlate = itemView.findViewById(R.id.service_plate_parent);
        serviceIcon = itemView.findViewById(R.id.service_icon);
        requestId = itemView.findViewById(R.id.request_id);
        actualDate = itemView.findViewById(R.id.actual_date);
        status = itemView.findViewById(R.id.status);
        serviceName = itemView.findViewById(R.id.service_name);
        statusNotificationBadge = itemView.findViewById(R.id.status_notification_icon);
        paymentNotificationBadge = itemView.findViewById(R.id.payment_notification_container);
        chatNotificationBadge = itemView.findViewById(R.id.chat_notification_container);
    }

    public void bind(Request request, int position, OnActualRequestClickListener clickListener) {
        Context context = itemView.getContext();
        // Odd positions get the shading colour and even ones the base colour, which gives
        // alternating stripes. For example, position 3 is shaded and position 4 is not. Both
        // branches apply a filter so that a recycled row never keeps the one from its last
        // position.
        if (position % 2 == 1) {
            itemView.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.on_bkg_shading_forced), PorterDuff.Mode.SRC_ATOP);
        } else {
            itemView.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.bkg_main_basic), PorterDuff.Mode.SRC_ATOP);
        }

        actualDate.setText(DatesHelper.getFormattedDate(request.getDate()));
        status.setText(request.getStatusStr());
        status.setTextColor(request.getStatusColor());
        requestId.setText(request.getIdLabel());
        // Starts empty so showServiceIcon is called for every row, with an empty URL when the
        // request has no service.
        String serviceIconUrl = "";
        Service service = request.getService();
        if (service != null) {
            serviceName.setText(service.getName());
            serviceIconUrl = service.getIconUrlBase();
            servicePlate.getBackground().setColorFilter(service.getColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            serviceName.setText("");
            servicePlate.getBackground().clearColorFilter();
        }
        ImagesHelper.showServiceIcon(serviceIcon, serviceIconUrl, true);

        // A new listener is set on every bind so a tap reports the request currently bound, not
        // one from an earlier binding; with a null listener, taps do nothing.
        itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onActualRequestClicked(request);
            }
        });

        // Each badge is toggled on its own, using GONE rather than INVISIBLE so a hidden badge
        // takes no space.
        statusNotificationBadge.setVisibility(request.hasStatusNotification() ? View.VISIBLE : View.GONE);
        paymentNotificationBadge.setVisibility(request.hasPaymentNotification() ? View.VISIBLE : View.GONE);
        chatNotificationBadge.setVisibility(request.hasChatNotification() ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback the list supplies to react to taps on a row.
     */
    public interface OnActualRequestClickListener {
        void onActualRequestClicked(Request request);
    }
}
