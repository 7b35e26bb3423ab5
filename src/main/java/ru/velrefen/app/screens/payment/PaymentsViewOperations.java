/*
 * Declares what the payments controller can tell its view. That covers the debtor message, which
 * of the detail and tariff sections to show, and the rows of the detail, tariff and payment lists.
 * It also covers the auto-payment widget and its cancel confirmation, additional services, and the
 * payment details to pay with. It extends the pagination view contract with Payment as the page
 * item type, so payment pages arrive through that contract.
 */
package ru.velrefen.app.screens.payment;

import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DetailPayment;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.Properties;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.Tariff;
import ru.velrefen.domain.models.adapter_items.CalculateTariffService;

public interface PaymentsViewOperations extends PaginationViewOperations<Payment> {

    void showMessageForDebtor();

    void checkVisibilityDetails(Properties properties);

    void checkVisibilityTariff(Properties properties);

    void setDetailItems(DetailPayment detailPayment, List<Object> items);

    void setTariffsItems(List<Tariff> items);

    /**
     * Overload that also passes the tariff service the tariffs were loaded for.
     */
    void setTariffsItems(List<Tariff> items, CalculateTariffService calculateTariffService);

    void selectPaymentList();

    void notifyTariffAdapter(List<Object> tariffs);

    void clearPaymentItems();

    void onPayClicked();

    void showPaymentDetails(PaymentInfo paymentInfo, ConfigurationItem configurationItem, AutoPayment autoPayment);

    void onAutoPaymentSwitched(boolean isOn);

    void showAutoPaymentCancelConfirmation();

    void showAdditionalServices(List<Service> items);

    void updateAutoPayment(AutoPayment autoPayment);

    void notifyDetailsAdapter();

    void showAutoPaymentWidget(AutoPayment autoPayment, String offerUrl);

    void showPaginationLoading();
}
