package ru.velrefen.app.screens.autoverification.accounts;

import java.util.List;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AisAccount;

/**
 * View of the bottom panel that offers the accounts found for the typed data.
 */
public interface AisAccountsBottomViewOperations extends MVC.ViewOperations {
    void showSingleAddress(List<AisAccount> addresses);

    void showManyAddresses(List<AisAccount> addresses);

    void declineAccount();

    void updateSelection(AisAccount chosenAccount);

    void acceptAccount(AisAccount chosenAccount);
}
