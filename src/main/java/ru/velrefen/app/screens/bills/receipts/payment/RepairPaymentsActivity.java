package ru.velrefen.app.screens.bills.receipts.payment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.velrefen.app.screens.payment.PaymentsActivity;
import ru.velrefen.app.screens.payment.PaymentsControllerOperations;
import ru.velrefen.app.screens.payment.PaymentsViewOperations;
import ru.velrefen.app.screens.payment.tariff.PaymentsTariffInfoActivity;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.adapter_items.CalculateTariffService;

/**
 * Payments of one address for capital repair: history, auto-payment, charge details and tariffs.
 */
public class RepairPaymentsActivity extends PaymentsActivity {

    public static void open(Fragment fragment, ConfigurationItem configurationItem, boolean isDebtor,
                            String paymentSystem, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), RepairPaymentsActivity.class);
        intent.putExtra(ARG_CONFIGURATION_ITEM, configurationItem);
        intent.putExtra(IS_DEBTOR_ARG, isDebtor);
        intent.putExtra(PAYMENT_SYSTEM, paymentSystem);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected PaymentsControllerOperations<PaymentsViewOperations> getController(ConfigurationItem configurationItem) {
        return new RepairPaymentsController<>(configurationItem);
    }

    @Override
    public void onDescriptionClicked(CalculateTariffService item) {
        startActivity(new Intent(this, PaymentsTariffInfoActivity.class));
    }

    @Override
    public void onPaymentGooglePayResult(int resultCode) {
        // The payment sheet goes on with the Google Pay token itself and reports the outcome; the
        // list is reloaded through onPaymentResult.
    }
}
