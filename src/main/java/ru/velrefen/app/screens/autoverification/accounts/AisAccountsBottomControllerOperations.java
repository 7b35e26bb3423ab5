/*
 * Calls the accounts panel makes on its controller: mark an account, confirm the marked one, or
 * turn the offered accounts down.
 */
package ru.velrefen.app.screens.autoverification.accounts;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AisAccount;

/**
 * Controller of the accounts panel.
 */
public interface AisAccountsBottomControllerOperations<V extends AisAccountsBottomViewOperations> extends MVC.ControllerOperations<V> {
    void chooseAccount(AisAccount account);

    void accept();

    void decline();
}
