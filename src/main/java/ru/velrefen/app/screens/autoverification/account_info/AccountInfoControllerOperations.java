/*
 * Interface only: the view passes typed values through the setters and button presses through the
 * click methods, and the implementing controller decides what each call does.
 */
package ru.velrefen.app.screens.autoverification.account_info;

import java.util.Date;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AisAccount;

/**
 * Controller of the account-number and payment-sum step.
 */
public interface AccountInfoControllerOperations<V extends AccountInfoViewOperations> extends MVC.ControllerOperations<V> {
    void setAccount(String accountNumber);

    /**
     * The sum is a whole number here, unlike the double setSum of the add-account controller.
     */
    void setSum(long sum);

    void nextClicked();

    void skipClicked();

    void setAisAccount(AisAccount account);

    void skipSum();

    void setReceiptPeriod(Date newDate);

    void updateErrorFields();
}
