/*
 * The input a delivery-settings view passes to its controller: the mail-or-e-mail choice, the
 * typed e-mail, the save request and the accepted agreement.
 */
package ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings;

import ru.velrefen.app.screens._base.controller.MVC;

public interface DeliverySettingsBottomControllerOperations<V extends DeliverySettingsBottomViewOperations>
        extends MVC.ControllerOperations<V> {

    void setReceiveReceiptByMail(boolean value);

    void setReceiptsEmail(String email);

    void saveSettings();

    void setEmail(String email);

    void agreementAccepted();
}
