/*
 * Shows a bottom sheet that lists the found AIS accounts as toggle buttons and reports the user's
 * choice. The account list travels in the fragment arguments. The controller is built from those
 * arguments on first view creation, released in onDetach, and calls back into showSingleAddress or
 * showManyAddresses, updateSelection, acceptAccount and declineAccount. The accept and decline
 * results go to the parent fragment if it implements AccountSelectedListener, and otherwise to the
 * activity if it does.
 */
package ru.velrefen.app.screens.autoverification.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.databinding.WidgetBottomAccountsBinding;
import ru.velrefen.domain.models.AisAccount;
import ru.velrefen.helpers.StringsHelper;

public class AisAccountsBottomFragment extends AppFragment implements AisAccountsBottomViewOperations {
    public static final String TAG = "ru.velrefen.app.screens.autoverification.accounts.AisAccountsBottomFragment";
    public static final String EXTRA_ACCOUNTS_DATA = "AisAccountsBottomFragment.EXTRA_ACCOUNTS_DATA";

    private AisAccountsBottomControllerOperations<AisAccountsBottomViewOperations> controller;
    private WidgetBottomAccountsBinding binding;

    /**
     * Adds to any existing arguments instead of replacing them. The list must really be an
     * ArrayList, because the cast fails otherwise.
     */
    public void setInfo(List<AisAccount> accountsData) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelableArrayList(EXTRA_ACCOUNTS_DATA, (ArrayList<AisAccount>) accountsData);
        setArguments(args);
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container) {
        binding = WidgetBottomAccountsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState, View view) {
        super.onCreate(savedInstanceState);

        // On accept, each checked toggle's tagged account is passed to the controller before
        // accept is called.
        binding.acceptButton.setOnClickListener((View clickedView) -> {
            for (int i = 0; i < binding.addressesContainer.getChildCount(); i++) {
                View possibleButton = binding.addressesContainer.getChildAt(i);
                if (possibleButton instanceof ToggleButton && ((ToggleButton) possibleButton).isChecked()) {
                    controller.chooseAccount((AisAccount) possibleButton.getTag());
                }
            }
            controller.accept();
        });
        binding.declineButton.setOnClickListener((View clickedView) -> controller.decline());

        // The controller is made only when none exists, and onDetach sets it back to null, so a
        // fresh one is built from the arguments after each detach.
        if (controller == null) {
            controller = new AisAccountsBottomController<>(getArguments().getParcelableArrayList(EXTRA_ACCOUNTS_DATA));
        }
        // A non-null savedInstanceState is passed as the restored-after-rotation flag.
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void showSingleAddress(List<AisAccount> addresses) {
        binding.header.setText(R.string.address_options_title_one);
        binding.acceptButton.setText(R.string.address_options_accept_button_one);
        binding.declineButton.setText(R.string.address_options_decline_button_one);
        showAddresses(addresses);
    }

    @Override
    public void showManyAddresses(List<AisAccount> addresses) {
        binding.header.setText(R.string.address_options_title_many);
        binding.acceptButton.setText(R.string.address_options_accept_button_many);
        binding.declineButton.setText(R.string.address_options_decline_button_many);
        showAddresses(addresses);
    }

    @Override
    public void declineAccount() {
        // The parent fragment takes precedence over the activity; if neither implements the
        // listener, the decline is dropped silently.
        if (getParentFragment() != null && getParentFragment() instanceof AccountSelectedListener) {
            ((AccountSelectedListener) getParentFragment()).declineSelectedAccount();
        } else if (getActivity() != null && getActivity() instanceof AccountSelectedListener) {
            ((AccountSelectedListener) getActivity()).declineSelectedAccount();
        }
    }

    @Override
    public void updateSelection(AisAccount chosenAccount) {
        // Checks only the button whose tag equals the chosen account and unchecks all others,
        // which keeps the selection to a single account.
        for (int i = 0; i < binding.addressesContainer.getChildCount(); i++) {
            View possibleButton = binding.addressesContainer.getChildAt(i);
            if (possibleButton instanceof ToggleButton) {
                ((ToggleButton) possibleButton).setChecked(possibleButton.getTag().equals(chosenAccount));
            }
        }
    }

    @Override
    public void acceptAccount(AisAccount chosenAccount) {
        if (getParentFragment() != null && getParentFragment() instanceof AccountSelectedListener) {
            ((AccountSelectedListener) getParentFragment()).onAccountSelected(chosenAccount);
        } else if (getActivity() != null && getActivity() instanceof AccountSelectedListener) {
            ((AccountSelectedListener) getActivity()).onAccountSelected(chosenAccount);
        }
    }

    private void showAddresses(List<AisAccount> addresses) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no buttons are added, and the header and button texts are left
        // without any addresses under them.
        if (inflater == null) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {
            final AisAccount address = addresses.get(i);
            ToggleButton addressButton = (ToggleButton) inflater.inflate(R.layout.item_address_option, binding.addressesContainer, false);
            addressButton.setOnClickListener((button) -> onAccountClicked(address));
            // The tag ties each button back to its account, which the accept handler and
            // updateSelection rely on.
            addressButton.setTag(address);

            String fullAddress = address.getFullAddress();

            // The address is reformatted when a flavour resource equals "CityBusiness". The checks
            // are independent, so more than one rewrite can apply in a row.
            if ("CityBusiness".equals(getString(R.string.flavour_las))) {
                fullAddress = StringsHelper.getLasAddress(fullAddress);
            }
            if ("CityBusiness".equals(getString(R.string.flavour_meta))) {
                fullAddress = StringsHelper.getMetaAddress(fullAddress);
            }
            if ("CityBusiness".equals(getString(R.string.flavour_sajva))) {
                fullAddress = StringsHelper.getSajvaAddress(fullAddress);
            }

            // The on, off and current texts are all set to the same address, so toggling never
            // changes the label.
            addressButton.setTextOn(fullAddress);
            addressButton.setTextOff(fullAddress);
            addressButton.setText(fullAddress);

            // Inserting at index i places the address buttons in list order, ahead of any children
            // the container already holds.
            binding.addressesContainer.addView(addressButton, i);
        }
    }

    private void onAccountClicked(AisAccount account) {
        controller.chooseAccount(account);
    }

    public interface AccountSelectedListener {
        void onAccountSelected(AisAccount chosenAccount);
        void declineSelectedAccount();
    }
}
