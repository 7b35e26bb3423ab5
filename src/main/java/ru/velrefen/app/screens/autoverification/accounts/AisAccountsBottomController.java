/*
 * Keeps the offered accounts and the chosen one in the controller, so the choice survives the
 * panel's view being detached. On each attach, the list is drawn with the single or the many
 * layout and the current choice is marked again. accept and decline hand the choice, or its
 * absence, back through the view.
 */
package ru.velrefen.app.screens.autoverification.accounts;

import java.util.ArrayList;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.domain.models.AisAccount;

/**
 * Offers the accounts found for the typed account data. A single account is chosen from the
 * start; with several, the user picks one before accepting.
 */
class AisAccountsBottomController<V extends AisAccountsBottomViewOperations> extends BaseController<V>
        implements AisAccountsBottomControllerOperations<V> {

    private final ArrayList<AisAccount> accounts;
    private AisAccount chosenAccount;

    AisAccountsBottomController(ArrayList<AisAccount> accounts) {
        // A null list is treated as empty, which leads to the many-addresses layout with no rows.
        this.accounts = accounts == null ? new ArrayList<>() : accounts;
        // With exactly one account there is nothing to pick, so it is preselected and accept works
        // at once.
        if (this.accounts.size() == 1) {
            chosenAccount = this.accounts.get(0);
        }
    }

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        super.onTakeView(view, fromSaveInstanceState);
        if (accounts.size() == 1) {
            getView().showSingleAddress(accounts);
        } else {
            getView().showManyAddresses(accounts);
        }
        if (chosenAccount != null) {
            getView().updateSelection(chosenAccount);
        }
    }

    @Override
    public void chooseAccount(AisAccount account) {
        chosenAccount = account;
        if (isViewAttached()) {
            getView().updateSelection(account);
        }
    }

    @Override
    public void accept() {
        if (!isViewAttached()) {
            return;
        }
        if (chosenAccount != null) {
            getView().acceptAccount(chosenAccount);
        } else {
            getView().showIconMessage(App.getContext().getString(R.string.address_options_not_chosen));
        }
    }

    @Override
    public void decline() {
        chosenAccount = null;
        if (isViewAttached()) {
            getView().declineAccount();
        }
    }
}
