/*
 * Screen of the address step. Each field's text watcher copies the typed value into the
 * controller. The city and street watchers also ask for suggestions while their field has focus.
 * The controller answers through the view methods: it fills the fields, offers dropdown
 * suggestions, switches the next button and opens the next screen or the no-flat dialog. In
 * onDestroy the controller is handed to StateSaver and taken back by TAG in the next onCreate. The
 * lookup has to come before onTakeView and bindViews, so a restored controller shows its data
 * before any watcher exists.
 */
package ru.velrefen.app.screens.login.address_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog;
import ru.velrefen.app.screens.login.add_address_request_form.AddAddressRequestFormActivity;
import ru.velrefen.app.screens.login.tenant_info.TenantInfoActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityEnterAddressBinding;
import ru.velrefen.domain.models.City;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.Street;

/**
 * Address step of the older registration: city and street with suggestions, house, building and
 * flat. A served address leads to the name step, an unknown one to the request form.
 */
public class EnterAddressActivity extends AppActivity implements EnterAddressViewOperations, YesNoExtendedDialog.ActionListener {

    /**
     * Key of the RegistrationData parcel that open puts; when it is missing, onCreate starts from
     * an empty RegistrationData.
     */
    public static final String EXTRA_REGISTRATION_DATA = "EnterAddressActivity.EXTRA_REGISTRATION_DATA";
    /**
     * Key under which StateSaver holds the controller between one instance of this screen and the
     * next; the full class name keeps it apart from other screens' keys.
     */
    public static final String TAG = "ru.velrefen.app.screens.login.address_info.EnterAddressActivity";

    /**
     * Request code handed to the no-flat dialog; onYesClicked and onNoClicked act only on answers
     * that carry it.
     */
    private static final int REQUEST_CODE_NO_FLAT = 1226;

    /**
     * Set in onCreate and set to null in onDestroy, so each text watcher checks it before passing
     * text on.
     */
    private EnterAddressControllerOperations<EnterAddressViewOperations> controller;
    private StateSaver<EnterAddressControllerOperations<EnterAddressViewOperations>> stateSaver;
    private ActivityEnterAddressBinding binding;

    /**
     * Starts this screen carrying the data gathered by the earlier registration steps.
     */
    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, EnterAddressActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityEnterAddressBinding.inflate(getLayoutInflater());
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
        // A new StateSaver is built on each creation from the support fragment manager, and the
        // controller lookup below goes through it.
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // A controller kept by StateSaver keeps the typed address across recreation.
        if (controller == null)
            controller = stateSaver.get(TAG);
        if (controller == null) {
            RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
            // With no kept controller, a fresh one starts from the intent's data, or from empty
            // data when the extra is absent.
            controller = new EnterAddressController<>(registrationData == null ? new RegistrationData() : registrationData);
        }
        // The watchers are bound after the controller shows its data, so that data is not sent back
        // to it as typed input.
        controller.onTakeView(this, savedInstanceState != null);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stored before the field is cleared, so the next instance can take it
        // back under TAG.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    private void bindViews() {
        binding.city.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is stored first; suggestions are asked only while the field has focus,
                // so text put in from code while the field lacks focus does not start a query.
                if (controller != null) {
                    controller.setCity(s.toString());
                    if (binding.city.hasFocus()) controller.autoCompleteCities(s.toString());
                }
            }
        });
        binding.street.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setStreet(s.toString());
                    if (binding.street.hasFocus()) controller.autoCompleteStreets(s.toString());
                }
            }
        });
        binding.house.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) controller.setHouse(s.toString());
            }
        });
        binding.building.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) controller.setBuilding(s.toString());
            }
        });
        binding.flat.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) controller.setFlat(s.toString());
            }
        });
        // Next only calls the controller; the next screen or the warning comes back through the
        // view methods.
        binding.nextButton.setOnClickListener(v -> controller.nextClicked());
    }

    @Override
    public void showData(RegistrationData registrationData) {
        // The building field shows the data's housing value and the flat field its number value.
        showIfExists(binding.city, registrationData.getCity());
        showIfExists(binding.street, registrationData.getStreet());
        showIfExists(binding.house, registrationData.getHouse());
        showIfExists(binding.building, registrationData.getHousing());
        showIfExists(binding.flat, registrationData.getNumber());
    }

    /**
     * Null and empty values both clear the field; autocomplete fields are set with filtering off,
     * so restoring a value does not open the suggestion list.
     */
    private void showIfExists(TextView view, String value) {
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setText(TextUtils.isEmpty(value) ? "" : value, false);
        } else {
            view.setText(TextUtils.isEmpty(value) ? "" : value);
        }
    }

    /**
     * Fills the city only when the user has not typed one meanwhile.
     */
    @Override
    public void showDefaultCity(City city) {
        if (TextUtils.isEmpty(binding.city.getText())) {
            // Filtering is off here as well, so the default city does not pop up the dropdown.
            binding.city.setText(city.getName(), false);
        }
    }

    @Override
    public void showAutoCompletedStreets(List<Street> streets) {
        // Streets without a name are left out; an empty result still replaces the old adapter,
        // which drops stale suggestions.
        List<String> names = new ArrayList<>();
        for (Street street : streets) {
            if (!TextUtils.isEmpty(street.getName())) names.add(street.getName());
        }
        showSuggestions(binding.street, names);
    }

    @Override
    public void showAutoCompletedCities(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            if (!TextUtils.isEmpty(city.getName())) names.add(city.getName());
        }
        showSuggestions(binding.city, names);
    }

    private void showSuggestions(AutoCompleteTextView field, List<String> names) {
        // Each answer gets a new adapter. The dropdown opens only if the field still has focus and
        // there is a name to show, so a late answer after the user moved on stays hidden.
        field.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names));
        if (field.hasFocus() && !names.isEmpty()) {
            field.showDropDown();
        }
    }

    @Override
    public void showTenantRegistrationScreen(RegistrationData registrationData) {
        TenantInfoActivity.open(this, registrationData);
    }

    @Override
    public void showAddAddressScreen(RegistrationData registrationData) {
        AddAddressRequestFormActivity.open(this, registrationData);
    }

    @Override
    public void setNextButtonEnabled(boolean isEnabled) {
        binding.nextButton.setEnabled(isEnabled);
    }

    @Override
    public void showNoFlatWarning() {
        // The dialog answers through this activity's ActionListener methods with
        // REQUEST_CODE_NO_FLAT.
        YesNoExtendedDialog.open(getSupportFragmentManager(), R.drawable.ic_no_number, getString(R.string.registration_no_flat_error_title),
                getString(R.string.registration_no_flat_error_subtitle), getString(R.string.registration_no_flat_error_button),
                getString(R.string.button_continue), REQUEST_CODE_NO_FLAT);
    }

    /**
     * Focus is asked in a posted task, which runs after the dialog's click has been handled.
     */
    @Override
    public void onYesClicked(int requestCode) {
        // Yes returns the user to the flat field.
        if (requestCode == REQUEST_CODE_NO_FLAT)
            binding.flat.post(() -> binding.flat.requestFocus());
    }

    @Override
    public void onNoClicked(int requestCode) {
        // No goes on without a flat number.
        if (requestCode == REQUEST_CODE_NO_FLAT)
            controller.register();
    }
}
