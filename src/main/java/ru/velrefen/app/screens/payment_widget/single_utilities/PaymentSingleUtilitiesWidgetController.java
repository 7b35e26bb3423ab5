/*
 * Builds the settings for a personal-account payment widget and sends analytics events for it.
 * getPaymoSettingsData maps the payment's service type onto the settings' own enum, adds the
 * configuration item id when one is set, and copies the payer's email. The opened, succeeded and
 * failed hooks send one category with differing action texts. The item given to
 * setConfigurationItem is shared state that both id paths read.
 */
package ru.velrefen.app.screens.payment_widget.single_utilities;

import ru.velrefen.App;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetController;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.helpers.AnalyticsHelper;

public class PaymentSingleUtilitiesWidgetController<V extends PaymentBaseWidgetViewOperations> extends PaymentBaseWidgetController<V> {

    private ConfigurationItem configurationItem;

    public void setConfigurationItem(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    @Override
    protected PaymoSettingsData getPaymoSettingsData(PaymentInfo paymentInfo) {
        PaymoSettingsData paymoSettingsData = new PaymoSettingsData(PaymoSettingsData.PaymentTypes.PERSONAL_ACCOUNT);
        // Only REPAIR, UTILITIES and UTILITIES_WITH_INSURANCE are mapped; any other service type
        // leaves the service type as the constructor set it.
        switch (paymentInfo.getServiceType()) {
            case REPAIR:
                paymoSettingsData.setServiceType(PaymoSettingsData.ServiceTypes.REPAIR);
                break;
            case UTILITIES:
                paymoSettingsData.setServiceType(PaymoSettingsData.ServiceTypes.UTILITIES);
                break;
            case UTILITIES_WITH_INSURANCE:
                paymoSettingsData.setServiceType(PaymoSettingsData.ServiceTypes.UTILITIES_WITH_INSURANCE);
                break;
        }
        if (configurationItem != null)
            paymoSettingsData.setConfigurationItemId(configurationItem.getId());

        paymoSettingsData.setEmail(paymentInfo.getEmail());

        return paymoSettingsData;
    }

    @Override
    protected Long getConfigurationItemId() {
        // Unlike getPaymoSettingsData, this has no null check, so setConfigurationItem must have
        // been called with a non-null item first.
        return configurationItem.getId();
    }

    @Override
    protected void onWidgetOpenedInner(PaymentInfo paymentInfo) {
        // The third argument is the localized description of the payment's service type, looked up
        // through the application context.
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'", "fin_addresses_by_ci: Переход к Paymo", App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }

    @Override
    protected void onPaymentSucceededInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'", "fin_addresses_by_ci: Успешно оплачен счет", App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }

    @Override
    protected void onPaymentFailedInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'", "fin_addresses_by_ci: Произошла ошибка при оплате", App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }

    /**
     * Cancellation sends no analytics event.
     */
    @Override
    protected void onPaymentCancelledInner(PaymentInfo paymentInfo) {

    }
}
