/*
 * Shows one invoice's details in a list filled by InvoiceInfoController through the
 * InvoiceInfoViewOperations callbacks. onCreate reuses a controller kept by StateSaver under TAG,
 * or makes one for the intent's invoice id, and onDestroy stores it back, so a recreated screen
 * keeps the same controller. The controller first delivers the configuration item, which creates
 * the adapter in showBaseConfigurationItem, and only then the invoice for showInfo, which needs
 * that adapter. Pay taps go to the controller, which opens the payment screen; attachment taps log
 * an event and open the PDF viewer.
 */
package ru.velrefen.app.screens.invoice.info;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens.invoice.info.adapter.InvoiceInfoAdapter;
import ru.velrefen.app.screens.invoice.payment.InvoicePaymentActivity;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.adapter_items.InvoiceButtons;
import ru.velrefen.domain.models.adapter_items.InvoiceDetailsHeader;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.ImagesHelper;
import ru.velrefen.matreshkacity.android.R;

public class InvoiceInfoActivity extends AppActivity implements InvoiceInfoViewOperations {
    public static final String EXTRA_INVOICE_ID = "ARG_INVOICE_ID";
    public static final String TAG = InvoiceInfoActivity.class.getName();

    private InvoiceInfoControllerOperations<InvoiceInfoViewOperations> controller;
    private StateSaver<InvoiceInfoControllerOperations<InvoiceInfoViewOperations>> stateSaver;

    private View progress;
    private View contentView;
    private RecyclerView recyclerView;
    private InvoiceInfoAdapter adapter;
    private ImageView serviceIcon;

    @Override
    public int getLayoutId() {
        return ru.velrefen.R.layout.screen_invoice_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = findViewById(R.id.progress);
        serviceIcon = findViewById(ru.velrefen.R.id.service_icon);
        recyclerView = findViewById(ru.velrefen.R.id.recycler_view);
        contentView = findViewById(ru.velrefen.R.id.content);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A missing extra gives -1, which is shown in the title and passed to a new controller as
        // the id; showInfo later replaces the title with the bill number.
        long id = getIntent().getLongExtra(EXTRA_INVOICE_ID, -1);
        setToolbarTitle(String.format(Locale.US, "№ %d", id));
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // The controller saved under TAG is tried first, and a new one is built only if StateSaver
        // has none.
        if (controller == null)
            controller = stateSaver.get(TAG);
        if (controller == null)
            controller = new InvoiceInfoController<>(id);
        // The flag tells the controller whether the activity is being rebuilt from saved state.
        controller.onTakeView(this, savedInstanceState != null);
        AnalyticsHelper.sendScreenEvent("Счет");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only once the adapter exists; before showBaseConfigurationItem has
        // run, the load chained from onTakeView fills the list.
        if (adapter != null) {
            controller.loadInvoice();
        }
    }

    @Override
    public int getToolbarTextColor() {
        return ru.velrefen.R.color.on_bkg_main_forced;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void showBaseConfigurationItem(ConfigurationItem configurationItem, long id) {
        // A new adapter is built on each call for the given configuration item; id is used only in
        // the PDF name, e.g. the invoice_details text followed by " 42.pdf" for id 42.
        adapter = new InvoiceInfoAdapter(getLayoutInflater(), configurationItem);
        adapter.setOnPayClickListener(x -> controller.onPayClicked(x));
        adapter.setOnAttachmentClickListener(x -> {
            controller.sendReceiptViewEventToGa();
            PdfViewerActivity.open(this, x.getUrl(), String.format(Locale.US, "%s %d.pdf", getString(ru.velrefen.R.string.invoice_details), id));
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showPayScreen(Invoice invoice) {
        // RESULT_OK is set before payment opens, so the caller of this screen receives it when
        // this screen finishes.
        setResult(RESULT_OK);
        // The invoice travels under the key "ARG_USER", so the payment screen must read that key.
        startActivity(new Intent(this, InvoicePaymentActivity.class).putExtra("ARG_USER", invoice));
    }

    @Override
    public void showInfo(Invoice invoice) {
        if (getIntent().getBooleanExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, false)) {
            AnalyticsHelper.sendEvent("Меню 'Финансы'-'Услуги'",
                    "fin_additional: Открыт счет из пуша",
                    invoice.getTitle());
        }
        setToolbarTitle(String.format(Locale.US, "№ %s", invoice.getBillNumber()));
        // Rows go in order: the invoice, then a header and its services if there are any, then the
        // buttons; an invoice with 3 services gives 6 rows.
        ArrayList list = new ArrayList<>();
        list.add(invoice);
        if (invoice.getBillServices() != null && invoice.getBillServices().size() > 0) {
            list.add(new InvoiceDetailsHeader());
            list.addAll(invoice.getBillServices());
        }
        list.add(new InvoiceButtons(invoice));

        String url = "";
        // -1 marks that no color was found, so the background keeps its color; a service basis
        // takes precedence over a ticket basis.
        int color = -1;
        if (invoice.getPaymentServiceBasis() != null) {
            url = invoice.getPaymentServiceBasis().getIconUrlBase();
            color = invoice.getPaymentServiceBasis().getColor();
        }
        else if (invoice.getPaymentTicketBasis() != null && invoice.getPaymentTicketBasis().getService() != null) {
            url = invoice.getPaymentTicketBasis().getService().getIconUrlBase();
            color = invoice.getPaymentTicketBasis().getService().getColor();
        }
        if (color != -1)
            findViewById(ru.velrefen.R.id.background).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ImagesHelper.showServiceIcon(serviceIcon, url, ru.velrefen.R.color.on_bkg_main_forced, true);

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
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
    public void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is handed to StateSaver before the reference is dropped, so the next
        // onCreate can pick it up under TAG.
        stateSaver.put(TAG, controller);
        controller = null;
    }


}
