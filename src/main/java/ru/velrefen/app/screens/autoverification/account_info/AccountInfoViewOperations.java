/*
 * Calls the account step's controller makes on its screen. They show the registration data and
 * receipt period, lead on to the address-request or tenant forms, and report registration errors
 * and sum warnings. They also offer the found accounts, open the date picker and switch the next
 * button.
 */
package ru.velrefen.app.screens.autoverification.account_info;

import androidx.annotation.StringRes;
import java.util.Date;
import java.util.List;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AisAccount;
import ru.velrefen.domain.models.RegistrationData;

/**
 * View of the account-number and payment-sum step of the registration by account.
 */
public interface AccountInfoViewOperations extends MVC.ViewOperations {
    void showRegistrationData(RegistrationData data);

    void showReceiptPeriod(Date date, boolean periodValid);

    void showAddAddressRequestForm(RegistrationData registrationData);

    void showRegistrationError(String errorMessage);

    void showSumWasWrong();

    void showAccounts(List<AisAccount> aisAccounts);

    void showDatePicker();

    void showTenantInfoForm(RegistrationData registrationData);

    void showNoSumWarning();

    void setNextButtonEnabled(boolean enabled);

    void showFormFillingStatus(boolean isSuccess, @StringRes int stringResource);

    void updateErrorFields();
}
