/*
 * Screen where the user enters last, first and middle names during registration. Each keystroke
 * goes to a controller, which keeps the shared RegistrationData up to date and tells the screen
 * whether Next may be pressed. Pressing Next, or Done on the middle-name field, lets the
 * controller submit the data and then open code confirmation. The controller is kept across
 * recreation in a StateSaver under TAG and is rebuilt from the intent extra only when none was
 * saved.
 */
package ru.velrefen.app.screens.login.tenant_info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens.login.agreement.AgreementActivity;
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeRegistrationActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.domain.models.RegistrationData;

public class TenantInfoActivity extends AppActivity implements TenantInfoViewOperations {

    public static final String EXTRA_REGISTRATION_DATA = "TenantInfoActivity.EXTRA_REGISTRATION_DATA";
    public static final String TAG = "ru.velrefen.app.screens.login.tenant_info.TenantInfoActivity";

    private TenantInfoControllerOperations<TenantInfoViewOperations> controller;
    private EditText firstName;
    private EditText lastName;
    private EditText patronymicName;
    private Button nextButton;
    private TextView licenseTextView;
    private StateSaver<TenantInfoControllerOperations<TenantInfoViewOperations>> stateSaver;

    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, TenantInfoActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getToolbarTitle());
        // initViews must run before bindViews, which attaches listeners to the fields it looks up.
        initViews();
        bindViews();
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        if (controller == null)
            controller = stateSaver.get(TAG);
        if (controller == null)
            controller = new TenantInfoController<>(getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA));
        // A non-null saved state marks the attach as a restore rather than a first launch.
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateSaver.put(TAG, controller);
        // After this, text watchers see a null controller and drop their input.
        controller = null;
    }

    @Override
    public void showAgreementActivity(RegistrationData registrationData) {
        // When this flavour resource equals "CityBusiness", the terms open as an external document
        // through ACTION_VIEW; otherwise the in-app agreement screen opens.
        if ("CityBusiness".equals(getString(R.string.flavour_moe))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://energy-offer.example/mediacontent/SubscriptionsOffer.pdf"));
            startActivity(intent);
        } else {
            AgreementActivity.open(this, registrationData);
        }
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        // The consent text is shown only while Next is enabled, so it appears together with the
        // button that submits.
        licenseTextView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void confirm(RegistrationData registrationData) {
        ConfirmCodeRegistrationActivity.openScreen(this, registrationData);
    }

    protected String getToolbarTitle() {
        return getString(R.string.registration);
    }

    private void initViews() {
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        patronymicName = findViewById(R.id.patronymic);
        nextButton = findViewById(R.id.next_button);
        licenseTextView = findViewById(R.id.license);
    }

    private void bindViews() {
        lastName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null)
                    controller.setLastName(s.toString());
            }
        });
        firstName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null)
                    controller.setFirstName(s.toString());
            }
        });
        // The controller stores middle-name changes but, unlike the other two names, does not
        // recompute the Next state for them.
        patronymicName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null)
                    controller.setPatronymicName(s.toString());
            }
        });

        patronymicName.setOnEditorActionListener((v, actionId, event) -> {
            // Done is honoured only while Next is enabled, so the keyboard cannot skip the name
            // check. Returning true consumes the action; false leaves the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                controller.nextClicked();
                return true;
            }
            return false;
        });
        nextButton.setOnClickListener(view -> controller.nextClicked());
        // The link color is resolved to an int and passed as its decimal string, to be substituted
        // into the HTML of the consent text.
        int color = ContextCompat.getColor(this, R.color.on_bkg_link);
        licenseTextView.setText(Html.fromHtml(getString(R.string.personal_data_agreement, String.valueOf(color))));
        licenseTextView.setOnClickListener(view -> controller.licenseClicked());

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tenant_registration;
    }


    @Override
    public boolean showBackButton() {
        return true;
    }
}
