/*
 * Lists unrated requests in a non-cancellable dialog and reports button taps to the parent
 * fragment. The request list comes from the arguments, or from saved state after recreation.
 * Tapping a row removes that request, redraws the remaining rows or, when none remain, reports all
 * rated and dismisses. It then opens that request's review screen through MainActivity.
 */
package ru.velrefen.app.screens.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.dashboard.view_holders.UnratedRequestItemViewHolder;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.databinding.DialogUnratedRequestsBinding;
import ru.velrefen.domain.models.Request;

/**
 * Asks the user to rate finished requests. A tapped request opens its rating screen and leaves
 * the list; once none is left the host hears that all were rated. The host (parent fragment)
 * also hears "close" and "never ask again".
 */
public class UnratedRequestsDialog extends DialogFragment {

    public static final String TAG = UnratedRequestsDialog.class.getName();
    /**
     * One key serves both the launch arguments and the saved instance state.
     */
    private static final String ARG_REQUESTS = "ARG_REQUESTS";

    private DialogUnratedRequestsBinding binding;
    /**
     * Working copy that shrinks as requests are rated. It is written to saved state so that rated
     * requests do not come back after recreation.
     */
    private ArrayList<Request> requests;

    public static void open(Fragment fragment, ArrayList<Request> requests) {
        UnratedRequestsDialog dialog = new UnratedRequestsDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_REQUESTS, requests);
        dialog.setArguments(arguments);
        try {
            dialog.show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not dismiss, so only the two buttons or rating the last request
        // end the dialog.
        setCancelable(false);
        // Saved state wins over the arguments, because the arguments still hold the original full
        // list while saved state holds what is left.
        requests = savedInstanceState != null ? savedInstanceState.getParcelableArrayList(ARG_REQUESTS)
                : requireArguments().getParcelableArrayList(ARG_REQUESTS);
        // A missing list becomes empty, so showRequests shows no rows instead of failing.
        if (requests == null) {
            requests = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        binding = DialogUnratedRequestsBinding.inflate(inflater, container, false);
        // The listener is told before dismiss. With no listener the button still closes the
        // dialog.
        binding.closeButton.setOnClickListener(v -> {
            UnratedRequestsDialogActionListener listener = getListener();
            if (listener != null) {
                listener.onCloseClicked();
            }
            dismiss();
        });
        binding.neverAskButton.setOnClickListener(v -> {
            UnratedRequestsDialogActionListener listener = getListener();
            if (listener != null) {
                listener.onNeverAskClicked();
            }
            dismiss();
        });
        showRequests(inflater);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ARG_REQUESTS, requests);
    }

    /**
     * Clears and rebuilds every row. It is called again after each removal, so the rows always
     * match the list.
     */
    private void showRequests(LayoutInflater inflater) {
        binding.requestsContainer.removeAllViews();
        for (Request request : requests) {
            View row = inflater.inflate(R.layout.item_unrated_request, binding.requestsContainer, false);
            new UnratedRequestItemViewHolder(row).bind(request);
            row.setOnClickListener(v -> rateRequest(request));
            binding.requestsContainer.addView(row);
        }
    }

    private void rateRequest(Request request) {
        // The activity is read before the list changes and before the possible dismiss. The review
        // screen opens even when this tap closes the dialog.
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        // List.remove(Object) drops the first element equal to the tapped request. For example,
        // with two requests the first tap leaves one row, and the second tap empties the list and
        // triggers onAllRated.
        requests.remove(request);
        if (requests.isEmpty()) {
            UnratedRequestsDialogActionListener listener = getListener();
            if (listener != null) {
                listener.onAllRated();
            }
            dismiss();
        } else {
            showRequests(getLayoutInflater());
        }
        if (mainActivity != null) {
            Bundle bundle = new Bundle();
            // The single request goes under "ARG_REQUEST", a key different from this dialog's
            // "ARG_REQUESTS".
            bundle.putParcelable("ARG_REQUEST", request);
            mainActivity.showScreen(PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_SET_REQUEST_REVIEW, bundle);
        }
    }

    /**
     * Only a parent fragment implementing the interface is used. When shown elsewhere the result
     * is null, and taps just dismiss.
     */
    private UnratedRequestsDialogActionListener getListener() {
        Fragment parentFragment = getParentFragment();
        return parentFragment instanceof UnratedRequestsDialogActionListener
                ? (UnratedRequestsDialogActionListener) parentFragment : null;
    }

    public interface UnratedRequestsDialogActionListener {
        void onCloseClicked();

        void onNeverAskClicked();

        void onAllRated();
    }
}
