/*
 * Shows a payment made from a receipt, using the QrPayment passed in the launch intent. onCreate
 * looks up every text view, renders the payment through showQrReceipt when the extra is present,
 * and wires the repeat button. The button opens QrNewReceiptActivity with a QrData built from the
 * same payment. showQrReceipt fills a summary block (period header, date, sum, status), then the
 * payer fields from the client data and the recipient and bank fields from the company data.
 */
package ru.velrefen.app.screens.qr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.qr.new_receipt.QrNewReceiptActivity;
import ru.velrefen.domain.models.QrData;
import ru.velrefen.domain.models.QrPayment;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class QrReceiptActivity extends AppActivity {

    /**
     * Intent key under which the launching code puts the QrPayment parcelable read in onCreate.
     */
    public static final String EXTRA_PAYMENT = "QrReceiptActivity.EXTRA_PAYMENT";

    private TextView mReceiptPayerName;
    private TextView mReceiptPayerLs;
    private TextView mReceiptPayPeriod;
    private TextView mReceiptPayerAddress;
    private TextView mReceiptService;
    private TextView mReceiptRecipient;
    private TextView mReceiptRecipientInn;
    private TextView mReceiptRecipientRs;
    private TextView mReceiptRecipientBankName;
    private TextView mReceiptRecipientBankKs;
    private TextView mReceiptRecipientBankBic;
    private Button repeatPaymentButton;
    private TextView paymentDateHeader;
    private TextView paymentSum;
    private TextView paymentDate;
    private TextView paymentStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.qr_payment_title));

        // All views must be looked up before showQrReceipt runs, since it writes to every one of
        // them.
        repeatPaymentButton = findViewById(R.id.repeat_payment);
        // These four ids come from the ru.velrefen.matreshkacity.android R class, not
        // ru.velrefen.R like the rest.
        paymentDateHeader = findViewById(ru.velrefen.matreshkacity.android.R.id.payment_data_header);
        paymentSum = findViewById(ru.velrefen.matreshkacity.android.R.id.payment_price);
        paymentDate = findViewById(ru.velrefen.matreshkacity.android.R.id.payment_period);
        paymentStatus = findViewById(ru.velrefen.matreshkacity.android.R.id.payment_status);
        mReceiptPayerName = findViewById(R.id.qr_receipt_name);
        mReceiptPayerLs = findViewById(R.id.qr_receipt_ls);
        mReceiptPayPeriod = findViewById(R.id.qr_receipt_period);
        mReceiptPayerAddress = findViewById(R.id.qr_receipt_address);
        mReceiptService = findViewById(R.id.qr_receipt_service);
        mReceiptRecipient = findViewById(R.id.qr_receipt_recipient);
        mReceiptRecipientInn = findViewById(R.id.qr_receipt_inn);
        mReceiptRecipientRs = findViewById(R.id.qr_receipt_rs);
        mReceiptRecipientBankName = findViewById(R.id.qr_receipt_bank);
        mReceiptRecipientBankKs = findViewById(R.id.qr_receipt_bank_ks);
        mReceiptRecipientBankBic = findViewById(R.id.qr_receipt_bank_bik);

        // With no payment extra, the fields keep whatever the layout shows and the screen still
        // opens.
        QrPayment qrPayment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (qrPayment != null) {
            showQrReceipt(qrPayment);
        }

        // The listener captures the same qrPayment and wraps it in a QrData, passed to
        // QrNewReceiptActivity under EXTRA_REPEATED_PAYMENT.
        repeatPaymentButton.setOnClickListener(v -> {
            Intent intent = new Intent(QrReceiptActivity.this, QrNewReceiptActivity.class);
            intent.putExtra(QrNewReceiptActivity.EXTRA_REPEATED_PAYMENT, new QrData(qrPayment));
            startActivityForResult(intent, 1220);
        });

        // Sent on every onCreate, so a recreated activity reports the screen again.
        AnalyticsHelper.sendScreenEvent("Платеж по квитанции (по своб.реквизитам)");
    }

    public void showQrReceipt(QrPayment qrPayment) {
        // The header and the pay-period row below both show the month and year formatted from the
        // client data's payment period.
        paymentDateHeader.setText(DatesHelper.getFormattedMonthWithYear(qrPayment.getClientData().getPaymentPeriod()));
        paymentDate.setText(qrPayment.getFormattedCreationDate());
        // The sum is formatted by StringsHelper with the "0.00" pattern.
        paymentSum.setText(StringsHelper.getFormattedPrice(qrPayment.getPaymentSum(), "0.00", true));
        paymentStatus.setText(qrPayment.getStatusStr());
        // Status text and its colour both come from the payment itself.
        paymentStatus.setTextColor(qrPayment.getStatusColor());
            mReceiptPayerName.setText(qrPayment.getClientData().getFullName());
            mReceiptPayerLs.setText(qrPayment.getClientData().getPersonalAccount());
            mReceiptPayPeriod.setText(DatesHelper.getFormattedMonthWithYear(qrPayment.getClientData().getPaymentPeriod()));
            String address = qrPayment.getClientData().getAddress();
            // The address formatter depends on which flavour string resource equals
            // "CityBusiness". flavour_las is tested first, then flavour_meta, then flavour_sajva,
            // and the first match picks its StringsHelper formatter. If none matches, the raw
            // address is shown.
            if ("CityBusiness".equals(getString(R.string.flavour_las))) {
                mReceiptPayerAddress.setText(StringsHelper.getLasAddress(address));
            } else if ("CityBusiness".equals(getString(R.string.flavour_meta))) {
                mReceiptPayerAddress.setText(StringsHelper.getMetaAddress(address));
            } else if ("CityBusiness".equals(getString(R.string.flavour_sajva))) {
                mReceiptPayerAddress.setText(StringsHelper.getSajvaAddress(address));
            } else {
                mReceiptPayerAddress.setText(address);
            }
            mReceiptService.setText(qrPayment.getClientData().getDestination());

            // The recipient, getItn, checking-account, bank-name, correspondent-account and getBic
            // values are all shown exactly as the company data returns them, without formatting.
            mReceiptRecipient.setText(qrPayment.getCompanyData().getRecipient());
            mReceiptRecipientInn.setText(qrPayment.getCompanyData().getItn());
            mReceiptRecipientRs.setText(qrPayment.getCompanyData().getCheckingAccount());
            mReceiptRecipientBankName.setText(qrPayment.getCompanyData().getBankName());
            mReceiptRecipientBankKs.setText(qrPayment.getCompanyData().getCorrespondentAccount());
            mReceiptRecipientBankBic.setText(qrPayment.getCompanyData().getBic());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_receipt;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
