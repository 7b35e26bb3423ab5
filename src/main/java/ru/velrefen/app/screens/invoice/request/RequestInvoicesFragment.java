/*
 * Shows the invoices of one request in a RecyclerView and serves as the controller's view. The
 * request id from the arguments, set through setInfo, is given to the controller before onTakeView
 * starts loading. The controller then calls showBaseConfigurationItem to build the adapter,
 * followed by showRequest or showEmpty and the loading toggles. Tapping an invoice opens its
 * detail screen, and paying opens the payment screen. A successful payment result reloads the
 * invoices after a delay. The controller is released on detach and created again when the view is
 * next built.
 */
package ru.velrefen.app.screens.invoice.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.invoice.InvoiceViewHolder;
import ru.velrefen.app.screens.invoice.InvoicesAdapter;
import ru.velrefen.app.screens.invoice.info.InvoiceInfoActivity;
import ru.velrefen.app.screens.invoice.payment.InvoicePaymentActivity;
import ru.velrefen.app.widgets.EmptyScreenWidget;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.Request;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.matreshkacity.android.R;

public class RequestInvoicesFragment extends PlaceholderFragment implements RequestInvoicesViewOperations,
        InvoiceViewHolder.OnInvoiceClickListener {
    public static final String ARG_REQUEST_ID = "RequestId";
    /**
     * Created on demand in onCreateViewCustom and set to null in onDetach.
     */
    private RequestInvoicesControllerOperations<RequestInvoicesViewOperations> controller;
    private EmptyScreenWidget emptyScreen;
    private RecyclerView recyclerView;
    private View progress;
    private View invoiceAlert;
    private InvoicesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        progress = view.findViewById(R.id.progress);
        emptyScreen = view.findViewById(ru.velrefen.R.id.empty_screen);
        // Stays hidden until the controller reports that there are no invoices.
        emptyScreen.setVisibility(View.GONE);
        recyclerView = view.findViewById(ru.velrefen.R.id.request_info_list);
        invoiceAlert = view.findViewById(ru.velrefen.R.id.invoice_alert);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // An existing controller is reused if the view is rebuilt without a detach in between.
        if (controller == null) {
            controller = new RequestInvoicesController<>();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The value -1 marks a missing id; the controller's id then stays unset.
            long requestId = arguments.getLong(ARG_REQUEST_ID, -1);
            if (requestId != -1) {
                controller.setRequestId(requestId);
            }
        }

        // A non-null saved state tells the controller that the screen is being restored.
        controller.onTakeView(this, savedInstanceState != null);
        // Sends a screen-view analytics event with a fixed label.
        AnalyticsHelper.sendScreenEvent("\u0421\u043f\u0438\u0441\u043e\u043a \u0441\u0447\u0435\u0442\u043e\u0432");
    }

    @Override
    public int getLayoutId() {
        return ru.velrefen.R.layout.fragment_request_inovices;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }

    @Override
    public void showBaseConfigurationItem(ConfigurationItem configurationItem, boolean isDebtor) {
        // Each call builds a new adapter and replaces the previous one, passing along the
        // configuration item and the debtor flag.
        adapter = new InvoicesAdapter(getLayoutInflater(), configurationItem, isDebtor);
        adapter.setOnInvoiceClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This takes effect only if called before the view is created, because onCreateViewCustom
     * reads the id; an existing bundle is reused so other arguments are kept.
     */
    public void setInfo(long requestId) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putLong(ARG_REQUEST_ID, requestId);
        setArguments(arguments);
    }

    @Override
    public String getTitle() {
        return getString(ru.velrefen.R.string.bills_title);
    }

    @Override
    public void showRequest(Request request) {
        invoiceAlert.setVisibility(View.VISIBLE);
        // If the configuration load failed or has not finished yet, an adapter is built with no
        // configuration item and the user treated as not a debtor.
        if (adapter == null) showBaseConfigurationItem(null, false);
        adapter.clear();
        adapter.addItems(request.getInvoices());
        adapter.notifyDataSetChanged();
        emptyScreen.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        emptyScreen.setVisibility(View.VISIBLE);
        invoiceAlert.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1219: payment screen request code, 1213: payment succeeded
        if (requestCode == 1219 && resultCode == 1213) {
            showLoading();
            // Waits 1500 ms before reloading; the null check covers the fragment detaching during
            // the wait, when onDetach has cleared the controller.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.reloadInvoices();
                    }
                }
            }, 1500);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInvoiceClicked(Invoice invoice) {
        // Result code 1252 is not handled here, so its result goes to the superclass.
        startActivityForResult(new Intent(getActivity(), InvoiceInfoActivity.class)
                .putExtra("ARG_INVOICE_ID", invoice.getId()), 1252);
    }

    @Override
    public void onPayButtonClicked(Invoice invoice) {
        // The whole invoice is passed under the ARG_USER key, and request code 1219 is the one
        // matched in onActivityResult.
        startActivityForResult(new Intent(getActivity(), InvoicePaymentActivity.class).putExtra("ARG_USER", invoice), 1219);
    }
}
