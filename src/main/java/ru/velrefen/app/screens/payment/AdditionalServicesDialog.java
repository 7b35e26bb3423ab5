/*
 * open is the entry point. It copies the services into the arguments bundle so they survive
 * recreation, and onCreateView reads them back to build one text row per service in the list
 * container. Tapping a row starts that service's info screen with SOURCE_PAYMENT as the source and
 * closes the dialog. The close button only dismisses, while the hide button first records the
 * choice in LocalRepository.
 */
package ru.velrefen.app.screens.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.ScreensHelper;

/**
 * Offers the services that can be ordered along with a utilities payment. A service opens its
 * order screen; "do not show again" hides the offer for good.
 */
public class AdditionalServicesDialog extends DialogFragment {
    /**
     * The tag is used both for show and for the lookup that stops a second copy from opening.
     */
    private static final String TAG = "AdditionalServicesDialog";
    private static final String ARG_SERVICES = "AdditionalServicesDialog.ARG_SERVICES";

    public static void open(FragmentManager fragmentManager, List<Service> services) {
        // At most one offer at a time, and none once the state of the host is saved.
        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) return;
        AdditionalServicesDialog dialog = new AdditionalServicesDialog();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because the bundle stores parcelable lists only in
        // that form.
        args.putParcelableArrayList(ARG_SERVICES, new ArrayList<>(services));
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_additional_services, container, false);
        LinearLayout list = view.findViewById(R.id.additional_services_list);
        // requireArguments throws if no arguments were set, and a null list just leaves the
        // container empty.
        ArrayList<Service> services = requireArguments().getParcelableArrayList(ARG_SERVICES);
        if (services != null) {
            for (Service service : services) {
                TextView row = (TextView) inflater.inflate(R.layout.item_additional_service, list, false);
                row.setText(service.getName());
                // Each lambda captures its own loop variable, so a tap opens the service of that
                // row.
                row.setOnClickListener(v -> {
                    startActivity(ScreensHelper.getServiceInfoIntent(requireContext(), service, null, "SOURCE_PAYMENT"));
                    dismiss();
                });
                list.addView(row);
            }
        }
        view.findViewById(R.id.additional_services_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.additional_services_hide).setOnClickListener(v -> {
            LocalRepository.getInstance().setHideAdditionalServices();
            dismiss();
        });
        return view;
    }
}
