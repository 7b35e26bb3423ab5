/*
 * Loads the registrable addresses page by page through LoginModel, adds each page to one list and
 * redraws the radio rows after every answer. A tap on a row stores it as selectedAddress and
 * enables Next. Next or the skip button writes the chosen item into the RegistrationData and opens
 * the following step. The addresses list and the rows in addressesContainer share one order, and
 * selectAddress depends on it.
 */
package ru.velrefen.app.screens.login.adresses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.login.flat.EnterFlatActivity;
import ru.velrefen.app.screens.login.tenant_info.TenantInfoActivity;
import ru.velrefen.data.models.LoginModel;
import ru.velrefen.databinding.ActivityRegistrationAddressesBinding;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.RegistrationSettings;

/**
 * Older registration where only the addresses the company serves may be registered: the address
 * is picked from the list the router gives. The chosen item goes on to the flat step when the
 * settings ask for a flat number, otherwise straight to the name step.
 */
public class RegistrationAddressesActivity extends AppActivity {

    /**
     * Keys of the two parcels that open puts. Missing data is replaced by an empty
     * RegistrationData; missing settings hide the skip button and send Next to the name step.
     */
    public static final String EXTRA_REGISTRATION_SETTINGS = "RegistrationAddressesActivity.EXTRA_REGISTRATION_SETTINGS";
    public static final String EXTRA_REGISTRATION_DATA = "RegistrationAddressesActivity.EXTRA_REGISTRATION_DATA";

    /**
     * Number of items asked for in each page request.
     */
    private static final int PAGE_SIZE = 999;

    private ActivityRegistrationAddressesBinding binding;
    private RegistrationSettings registrationSettings;
    private RegistrationData registrationData;
    /**
     * Grows page by page in the order the pages arrive and is not cleared here; row i of the
     * container shows item i.
     */
    private final List<ConfigurationItem> addresses = new ArrayList<>();
    private ConfigurationItem selectedAddress;
    /**
     * Index of the next page to ask for; it starts at 0 and is raised only after a page that
     * reports more items.
     */
    private int page = 0;

    public static void open(Context context, RegistrationSettings registrationSettings, RegistrationData registrationData) {
        Intent intent = new Intent(context, RegistrationAddressesActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_SETTINGS, registrationSettings);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityRegistrationAddressesBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.registration));
        registrationSettings = getIntent().getParcelableExtra(EXTRA_REGISTRATION_SETTINGS);
        registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
        if (registrationData == null) {
            registrationData = new RegistrationData();
        }

        // The default address is offered only when the settings allow registering on it.
        boolean defaultAllowed = registrationSettings != null && registrationSettings.isDefaultAddressRegistrationEnable()
                && registrationSettings.getDefaultConfigurationItem() != null;
        binding.skipButton.setVisibility(defaultAllowed ? View.VISIBLE : View.GONE);
        binding.skipButton.setOnClickListener(v -> continueRegistration(registrationSettings.getDefaultConfigurationItem()));
        // Next stays off until a row is picked, since continueRegistration ignores a null item.
        binding.nextButton.setEnabled(false);
        binding.nextButton.setOnClickListener(v -> continueRegistration(selectedAddress));

        // The loading dialog stays up through every page and closes after the last page or on an
        // error.
        showLoadingDialog();
        loadAddresses();
    }

    /**
     * Pages are asked one after another while the router reports more of them.
     */
    private void loadAddresses() {
        LoginModel.INSTANCE.getRegistrationAddresses(getString(R.string.router_secret), App.getRouterContext(), page, PAGE_SIZE,
                (items, moreItems) -> {
                    if (items != null) {
                        for (ConfigurationItem item : items) {
                            // Null items are dropped and a null list counts as an empty page, so
                            // loading still goes on when moreItems is true.
                            if (item != null) addresses.add(item);
                        }
                    }
                    // Rows are redrawn after each page, so the list grows on screen while later
                    // pages load.
                    showAddresses();
                    if (moreItems) {
                        page++;
                        loadAddresses();
                    } else {
                        hideLoadingDialog();
                    }
                },
                error -> {
                    hideLoadingDialog();
                    showIconMessage(error.getErrorMessage());
                });
    }

    private void showAddresses() {
        if (isFinishing()) return;
        // Every row is rebuilt from the whole list, and the checked state is matched to
        // selectedAddress by identity, so a pick made while later pages load survives the redraw.
        binding.addressesContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (ConfigurationItem item : addresses) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_address_selecting_radio_button, binding.addressesContainer, false);
            RadioButton radioButton = row.findViewById(R.id.radio_button_address);
            TextView description = row.findViewById(R.id.text_description);
            radioButton.setText(item.getNameForClient());
            description.setText(item.getDescription());
            radioButton.setChecked(item == selectedAddress);
            radioButton.setOnClickListener(v -> selectAddress(item));
            row.setOnClickListener(v -> selectAddress(item));
            binding.addressesContainer.addView(row);
        }
        binding.emptyText.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps exactly one address checked.
     */
    private void selectAddress(ConfigurationItem item) {
        selectedAddress = item;
        for (int i = 0; i < binding.addressesContainer.getChildCount(); i++) {
            View row = binding.addressesContainer.getChildAt(i);
            RadioButton radioButton = row.findViewById(R.id.radio_button_address);
            // Rows are matched to items by position, which holds because showAddresses adds one
            // row per item in list order. Example: with three items and the second tapped, rows 0
            // and 2 are unchecked and row 1 is checked.
            radioButton.setChecked(addresses.get(i) == item);
        }
        binding.nextButton.setEnabled(true);
    }

    private void continueRegistration(ConfigurationItem item) {
        // Nothing happens without an item.
        if (item == null) return;
        // The item is stored on the shared data object, which both next steps receive.
        registrationData.setConfigurationItem(item);
        if (registrationSettings != null && registrationSettings.isRequestFlatNumberEnable()) {
            EnterFlatActivity.open(this, registrationData);
        } else {
            TenantInfoActivity.open(this, registrationData);
        }
    }
}
