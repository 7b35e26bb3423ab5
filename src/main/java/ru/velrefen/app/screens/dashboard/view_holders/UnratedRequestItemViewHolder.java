/*
 * Holds the views of one unrated-request row and fills them from a Request: the id label, the
 * service name, a plate tinted with the service colour and the service icon. It is a plain holder
 * built from an item view rather than a RecyclerView subclass.
 */
package ru.velrefen.app.screens.dashboard.view_holders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.ImagesHelper;

public class UnratedRequestItemViewHolder {
	private ImageView serviceIcon;
	private TextView requestId;
	private TextView serviceName;
	private View servicePlate;

	public UnratedRequestItemViewHolder(View itemView){
		servicePlate = itemView.findViewById(R.id.service_plate_parent);
		serviceIcon = itemView.findViewById(R.id.service_icon);
		requestId = itemView.findViewById(R.id.request_id);
		serviceName = itemView.findViewById(R.id.service_name);
	}

	public void bind(Request request){
		requestId.setText(request.getIdLabel());

		// Stays empty when the request has no service, and is passed that way to ImagesHelper.
		String serviceIconUrl = "";
		Service service = request.getService();
		if (service != null){
			serviceName.setText(service.getName());
			serviceIconUrl = service.getIconUrlBase();
			// SRC_ATOP tints the plate's background drawable with the service colour. When the
			// service is null, the plate's tint is cleared.
			servicePlate.getBackground().setColorFilter(service.getColor(), PorterDuff.Mode.SRC_ATOP);
		} else {
			// Resetting the name and clearing the filter keeps a view bound earlier to another
			// request from showing its old name or tint.
			serviceName.setText("");
			servicePlate.getBackground().clearColorFilter();
		}

		// The icon tint is applied in every case, whether or not a service is present.
		serviceIcon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.on_bkg_emphasis_category), PorterDuff.Mode.SRC_ATOP);

		ImagesHelper.showServiceIcon(serviceIcon, serviceIconUrl, true);
	}
}
