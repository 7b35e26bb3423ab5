/*
 * Interface only: what the delivery-settings panel's controller asks its view to show, namely the
 * mail setting, the email and its agreement, a saved result and the email input error.
 */
package ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;

public interface DeliverySettingsBottomViewOperations extends MVC.ViewOperations {

    void showSetting(boolean receiveReceiptByMail);

    void showEmail(String email);

    void showEmailAgreement(ConfigurationItem configurationItem, String email);

    void onSettingsSaved();

    void showEmailInputError();

    void hideEmailInputError();
}
