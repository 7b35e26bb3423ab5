/*
 * The receipt-check screen calls these operations on its controller. It feeds in the account
 * number, sum and receipt period, asks for the error marks to be refreshed, and submits with
 * nextClicked.
 */
package ru.velrefen.app.screens.verification;

import java.util.Date;
import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the receipt-data check.
 */
public interface AuthUserVerificationControllerOperations<V extends AuthUserVerificationViewOperations> extends MVC.ControllerOperations<V> {
    void setAccount(String accountNumber);

    void setSum(String sum);

    void setReceiptPeriod(Date receiptPeriod);

    void updateErrorFields();

    void nextClicked();
}
