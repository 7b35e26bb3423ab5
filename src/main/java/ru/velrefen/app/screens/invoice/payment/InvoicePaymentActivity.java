/*
 * Builds a PaymentInfo of type INVOICE whose balance is the whole bill sum, then starts the
 * invoice payment widget for a result under its own request code. Without the bill extra, onCreate
 * closes the screen at once. Results of other requests are ignored, and any result code other than
 * success or failure leaves the screen as it is.
 */
package ru.velrefen.app.screens.invoice.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.invoice.PaymentInvoiceWidgetActivity;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.helpers.StringsHelper;

/**
 * Confirms the payment of one service bill (extra "ARG_USER") and opens the payment widget for it.
 * A successful payment closes the screen with the widget's result code; after a failed or cancelled
 * one the user stays here and may try again.
 */
public class InvoicePaymentActivity extends AppActivity {
    /**
     * Both the caller and this screen must use this constant, whose value is "ARG_USER", for the
     * bill to be found.
     */
    public static final String ARG_INVOICE = "ARG_USER";
    /**
     * Marks this screen's payment request so onActivityResult can tell it apart. Any other request
     * code returns early there.
     */
    private static final int REQUEST_PAYMENT = 1260;

    private Invoice invoice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invoice_payment;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.invoice_payment_title));
        invoice = getIntent().getParcelableExtra(ARG_INVOICE);
        // Without a bill, the rest of onCreate would dereference null. The return is needed
        // because finish only schedules the close and does not stop this method.
        if (invoice == null) {
            finish();
            return;
        }
        TextView number = findViewById(R.id.invoice_payment_number);
        TextView title = findViewById(R.id.invoice_payment_service);
        TextView sum = findViewById(R.id.invoice_payment_sum);
        Button payButton = findViewById(R.id.invoice_payment_button);

        // Prints the number sign string with the bill number joined directly after it, with no
        // space between them.
        number.setText(String.format("%s%s", getString(R.string.number_sign), invoice.getBillNumber()));
        title.setText(invoice.getTitle());
        sum.setText(StringsHelper.getFormattedPrice(invoice.getSum(), "0.00", true));
        // A bill that cannot be paid leaves the button disabled, so openPaymentWidget is reached
        // only for a payable bill.
        payButton.setEnabled(invoice.canPay());
        payButton.setOnClickListener(v -> openPaymentWidget());
    }

    private void openPaymentWidget() {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServiceType(PaymentInfo.Type.INVOICE);
        // The full bill sum is charged, and no partial amount is offered.
        paymentInfo.setBalance(invoice.getSum());
        PaymentInvoiceWidgetActivity.open(this, invoice, paymentInfo, REQUEST_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAYMENT) return;
        if (resultCode == PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED) {
            // Passes the widget's success code back unchanged to whoever opened this screen.
            setResult(resultCode);
            finish();
        } else if (resultCode == PaymentBaseWidgetActivity.RESULT_PAYMENT_FAILED) {
            // Failure only shows a message. A cancel or any other code shows nothing, and the
            // screen stays open in both cases.
            showIconMessage(getString(R.string.invoice_payment_failed));
        }
    }
}
