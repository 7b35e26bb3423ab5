/*
 * Starts the widget for paying the debt of one address and gives its controller that address. open
 * stores the payment info and the configuration item in the intent. getController makes the
 * single-address controller, and initController reads the item back and passes it on.
 */
package ru.velrefen.app.screens.payment_widget.single_utilities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetControllerOperations;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Payment widget for the utilities or repair debt of one address.
 */
public class PaymentSingleUtilitiesWidgetActivity extends PaymentBaseWidgetActivity {
    public static final String EXTRA_CONFIGURATION_ITEM = "PaymentSingleUtilitiesWidgetActivity.EXTRA_CONFIGURATION_ITEM";

    public static void open(Fragment fragment, PaymentInfo paymentInfo, ConfigurationItem configurationItem, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), PaymentSingleUtilitiesWidgetActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
        intent.putExtra(EXTRA_CONFIGURATION_ITEM, configurationItem);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> getController() {
        return new PaymentSingleUtilitiesWidgetController<>();
    }

    @Override
    public void initController() {
        // getParcelableExtra returns null when the extra is missing, and that null is passed on
        // unchanged; the cast that follows expects the single-address controller.
        ConfigurationItem configurationItem = getIntent().getParcelableExtra(EXTRA_CONFIGURATION_ITEM);
        ((PaymentSingleUtilitiesWidgetController<PaymentBaseWidgetViewOperations>) controller).setConfigurationItem(configurationItem);
    }
}
