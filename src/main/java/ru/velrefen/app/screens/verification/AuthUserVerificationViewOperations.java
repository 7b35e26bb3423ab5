/*
 * The controller calls these operations on the receipt-check screen. They fill in the data, show
 * the period with its validity, enable the next button, show a status line from a string resource,
 * and close with success.
 */
package ru.velrefen.app.screens.verification;

import androidx.annotation.StringRes;
import java.util.Date;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.VerificationData;

/**
 * View of the receipt-data check of a signed-in user.
 */
public interface AuthUserVerificationViewOperations extends MVC.ViewOperations {
    void showVerificationData(VerificationData verificationData);

    void closeWithSuccess();

    /**
     * The validity flag travels with the date, so the screen can mark an invalid period when
     * showing it.
     */
    void showReceiptPeriod(Date receiptPeriod, boolean isReceiptPeriodValid);

    void setNextButtonEnabled(boolean isEnabled);

    void showFormFillingStatus(boolean isOk, @StringRes int statusText);

    void updateErrorFields();
}
