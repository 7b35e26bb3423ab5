/*
 * Starts the widget for a multi-address payment and supplies its controller. The caller passes
 * only the payment info, which goes into the intent under the base class's key. The result returns
 * to the calling fragment through the request code. initController adds nothing, unlike the
 * widgets that hand intent extras to their controllers.
 */
package ru.velrefen.app.screens.payment_widget.bulk_utilities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetControllerOperations;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Payment widget for the debts of several addresses at once.
 */
public class PaymentBulkUtilitiesWidgetActivity extends PaymentBaseWidgetActivity {

    public static void open(Fragment fragment, PaymentInfo paymentInfo, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), PaymentBulkUtilitiesWidgetActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> getController() {
        return new PaymentBulkUtilitiesWidgetController<>();
    }

    @Override
    public void initController() {
        // Everything the bulk widget needs travels in the payment info.
    }
}
