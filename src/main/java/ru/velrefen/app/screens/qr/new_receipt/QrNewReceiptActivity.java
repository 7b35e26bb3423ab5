/*
 * Fills a receipt form from QrData, lets the user edit it, and pays it. The controller is built
 * from whatever scanned text or repeated payment the intent carries, and the view methods
 * showQrReceipt and showConfigurationItem fill the fields and the address choice. On pay, the form
 * is copied into the controller's QrData, the sum is turned into kopecks and required fields are
 * checked before the data goes to loadPaymoKey. The payment widget is opened from showPayScreen
 * with REQUEST_PAYMENT. Its result either closes the screen with the same code or shows a failure
 * message.
 */
package ru.velrefen.app.screens.qr.new_receipt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.qr.PaymentQrWidgetActivity;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.QrData;

/**
 * A receipt paid by its requisites: filled from a scanned QR code (EXTRA_QR_TEXT), repeated from
 * an earlier payment (EXTRA_REPEATED_PAYMENT) or typed in. "Pay" opens the payment widget; a
 * successful payment closes the screen with the widget's result.
 */
public class QrNewReceiptActivity extends AppActivity implements QrNewReceiptViewOperations {
    /**
     * Intent extras read in onCreate: the raw decoded QR text and a parcelable QrData of a payment
     * to repeat; either may be absent, as for typed-in requisites.
     */
    public static final String EXTRA_QR_TEXT = "QrNewReceiptActivity.EXTRA_QR_TEXT";
    public static final String EXTRA_REPEATED_PAYMENT = "QrNewReceiptActivity.EXTRA_REPEATED_PAYMENT";
    /**
     * Request code that ties the payment widget's result to onActivityResult.
     */
    private static final int REQUEST_PAYMENT = 1219;

    /**
     * Created in onCreate from the intent extras; owns the QrData that onPayClicked fills and
     * sends.
     */
    private QrNewReceiptControllerOperations<QrNewReceiptViewOperations> controller;

    private EditText lastName;
    private EditText firstName;
    private EditText middleName;
    private EditText payerAccount;
    private EditText payerAddress;
    private EditText period;
    private EditText purpose;
    private EditText sum;
    private EditText recipient;
    private EditText inn;
    private EditText account;
    private EditText bank;
    private EditText bic;
    private EditText correspondentAccount;
    private Spinner addressSpinner;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_new_receipt;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.qr_new_receipt_title));
        lastName = findViewById(R.id.qr_last_name);
        firstName = findViewById(R.id.qr_first_name);
        middleName = findViewById(R.id.qr_middle_name);
        payerAccount = findViewById(R.id.qr_payer_account);
        payerAddress = findViewById(R.id.qr_payer_address);
        period = findViewById(R.id.qr_period);
        purpose = findViewById(R.id.qr_purpose);
        sum = findViewById(R.id.qr_sum);
        recipient = findViewById(R.id.qr_recipient);
        inn = findViewById(R.id.qr_inn);
        account = findViewById(R.id.qr_account);
        bank = findViewById(R.id.qr_bank);
        bic = findViewById(R.id.qr_bic);
        correspondentAccount = findViewById(R.id.qr_correspondent_account);
        addressSpinner = findViewById(R.id.qr_address_spinner);
        Button payButton = findViewById(R.id.qr_pay_button);
        payButton.setOnClickListener(v -> onPayClicked());

        // Both extras may be null; the controller gets whatever is present and decides from it
        // whether the recognition status row is shown.
        QrData repeatedPayment = getIntent().getParcelableExtra(EXTRA_REPEATED_PAYMENT);
        controller = new QrNewReceiptController<>(getIntent().getStringExtra(EXTRA_QR_TEXT), repeatedPayment);
        TextView recognitionStatus = findViewById(R.id.qr_recognition_status);
        recognitionStatus.setVisibility(controller.showRecognitionStatus() ? View.VISIBLE : View.GONE);
        // Passes true when the activity is recreated with saved state, so the controller can tell
        // a restore from a first open.
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this view from the controller when the activity goes away.
        if (controller != null) controller.onLossView();
    }

    @Override
    public void showQrReceipt(QrData qrData) {
        // Copies every requisite into its field, overwriting anything typed; the sum is shown with
        // two decimals, e.g. 12345 kopecks becomes 123.45.
        lastName.setText(qrData.getLastName());
        firstName.setText(qrData.getFirstName());
        middleName.setText(qrData.getMiddleName());
        payerAccount.setText(qrData.getPersAcc());
        payerAddress.setText(qrData.getPayerAddress());
        period.setText(qrData.getPaymPeriod());
        purpose.setText(qrData.getPurpose());
        // The sum is kept in kopecks and typed in roubles.
        sum.setText(qrData.getSum() == null ? "" : BigDecimal.valueOf(qrData.getSum(), 2).toPlainString());
        recipient.setText(qrData.getRecipientName());
        inn.setText(qrData.getPayeeINN());
        account.setText(qrData.getPersonalAсс());
        bank.setText(qrData.getBankName());
        bic.setText(qrData.getBic());
        correspondentAccount.setText(qrData.getCorrespAcc());
    }

    /**
     * Lets a signed-in user take the payer's address and account from one of the addresses.
     */
    @Override
    public void showConfigurationItem(List<ConfigurationItem> configurationItems) {
        // The two lists are kept one apart: titles[0] is the prompt, so titles[i] names items[i -
        // 1].
        List<ConfigurationItem> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.qr_choose_address));
        for (ConfigurationItem item : configurationItems) {
            // Entries without an address are skipped, as there is nothing to put in the payer
            // address.
            if (item.getAddress() == null) continue;
            items.add(item);
            titles.add(item.getAddress().getLocation());
        }
        // With no usable address the spinner gets no adapter and its visibility is left as it was.
        if (items.isEmpty()) return;
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addressSpinner.setAdapter(spinnerAdapter);
        addressSpinner.setVisibility(View.VISIBLE);
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and changes nothing. Example: from [A, B without
                // address, C] the titles are [prompt, A, C], so position 2 selects items.get(1),
                // which is C.
                if (position == 0) return;
                ConfigurationItem item = items.get(position - 1);
                payerAddress.setText(item.getAddress().getLocation());
                // The payer account is overwritten only when the chosen entry has a personal
                // account; otherwise the typed one stays.
                if (item.getPersonalAccount() != null) {
                    payerAccount.setText(item.getPersonalAccount().getNumber());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onPayClicked() {
        // Writes all fields into the controller's own QrData before validating, so that data holds
        // the edits even when the checks fail.
        QrData qrData = controller.getQrData();
        qrData.setLastName(text(lastName));
        qrData.setFirstName(text(firstName));
        qrData.setMiddleName(text(middleName));
        qrData.setPersAcc(text(payerAccount));
        qrData.setPayerAddress(text(payerAddress));
        qrData.setPaymPeriod(text(period));
        qrData.setPurpose(text(purpose));
        qrData.setRecipientName(text(recipient));
        qrData.setPayeeINN(text(inn));
        qrData.setPersonalAсс(text(account));
        qrData.setBankName(text(bank));
        qrData.setBic(text(bic));
        qrData.setCorrespAcc(text(correspondentAccount));
        // Null when the sum is empty or not a number, and then stored as null.
        Long kopecks = parseKopecks(text(sum));
        qrData.setSum(kopecks);

        // Uses &= rather than && so every check runs and each empty field shows its own error at
        // once.
        boolean valid = true;
        valid &= required(recipient);
        valid &= required(inn);
        valid &= required(account);
        valid &= required(bic);
        // A zero or negative amount, such as 0,00, is rejected as well as an unreadable one.
        if (kopecks == null || kopecks <= 0) {
            sum.setError(getString(R.string.qr_sum_required));
            valid = false;
        }
        // Only a form with all required fields and a positive sum is passed to the controller.
        if (valid) controller.loadPaymoKey(qrData);
    }

    /**
     * Flags a field that is empty after trimming with an error and returns false.
     */
    private boolean required(EditText field) {
        if (TextUtils.isEmpty(text(field))) {
            field.setError(getString(R.string.qr_field_required));
            return false;
        }
        return true;
    }

    /**
     * Trims surrounding spaces, so a field of only spaces counts as empty.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * "123,45" or "123.45" roubles give 12345 kopecks; anything else gives null.
     */
    private static Long parseKopecks(String roubles) {
        if (TextUtils.isEmpty(roubles)) return null;
        try {
            // A comma is accepted as the decimal sign; extra decimals round half up, e.g. "1,005"
            // gives 100.5 and then 101. Text that is not a number throws NumberFormatException,
            // and a value beyond the long range throws ArithmeticException; both become null.
            return new BigDecimal(roubles.replace(',', '.')).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    @Override
    public void showPayScreen(QrData qrData, String instanceUrl, PaymentInfo paymentInfo) {
        // Opens the payment widget for the filled data with REQUEST_PAYMENT, so its result comes
        // back to onActivityResult.
        PaymentQrWidgetActivity.open(this, qrData, instanceUrl, paymentInfo, REQUEST_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment passes the same result code to the screen that opened this one and
        // closes it; a failure keeps the form for another try; any other result is ignored.
        if (requestCode == REQUEST_PAYMENT && resultCode == PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED) {
            setResult(resultCode);
            finish();
        } else if (requestCode == REQUEST_PAYMENT && resultCode == PaymentBaseWidgetActivity.RESULT_PAYMENT_FAILED) {
            showIconMessage(getString(R.string.invoice_payment_failed));
        }
    }
}
