/*
 * Contract for the finance summary screen as its controller drives it. It covers opening bulk or
 * single payment details, showing a receipt or the date picker, opening a receipts list, toggling
 * loading, and filling the screen with addresses, additional services or an empty state.
 */
package ru.velrefen.app.screens.bills.finance_summary;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.Service;

public interface SummaryViewOperations extends MVC.ViewOperations {

    void showMessageForDebtor();

    void openBulkPaymentDetails(PaymentInfo paymentInfo, PaymentTerminalCommission paymentTerminalCommission);

    void openSinglePaymentDetails(PaymentInfo paymentInfo, AutoPayment autoPayment, ConfigurationItem configurationItem);

    void showReceipt(PersonalAccountReceipt receipt);

    void showDatePicker();

    void openReceiptsListScreen(ConfigurationItem configurationItem, PaymentInfo.Type type);

    void showAdditionalServices(List<Service> services);

    void showLoading();

    void hideLoading();

    void setIntegrationSettings(boolean isAccountSystemIntegrationEnable, boolean isNonDefaultConfigurationForReceipts);

    void showVerificationScreen(boolean isAutoVerificationEnabled);

    void showEmptyScreen();

    /**
     * Items are plain objects, so the view must tell the row kinds apart by their runtime class.
     */
    void showAddresses(List<Object> items);
}
