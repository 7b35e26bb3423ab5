/*
 * Shows the agreement text and reports consent through the activity result. onCreate builds the
 * controller from the configuration item and e-mail carried in the launching intent, then hands it
 * this view. The controller fills the text through setContent and calls closeAgreement when the
 * user agrees. The controller is released in onDestroy.
 */
package ru.velrefen.app.screens.bills.finance_summary.email_agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Text of the agreement to get the receipts of one address by e-mail instead of on paper. "Agree"
 * closes the screen with RESULT_OK; saving the choice is left to the screen that opened it.
 */
public class EmailAgreementActivity extends AppActivity implements EmailAgreementViewOperations {
    private static final String EXTRA_CONFIGURATION_ITEM = "EmailAgreementActivity.EXTRA_CONFIGURATION_ITEM";
    private static final String EXTRA_EMAIL = "EmailAgreementActivity.EXTRA_EMAIL";

    private EmailAgreementControllerOperations<EmailAgreementViewOperations> controller;

    public static Intent getIntent(Context context, ConfigurationItem configurationItem, String email) {
        return new Intent(context, EmailAgreementActivity.class)
                .putExtra(EXTRA_CONFIGURATION_ITEM, configurationItem)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_email_agreement;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.email_agreement_title));
        // The lambda reads the controller field only when clicked, so it can be set before the
        // controller is assigned on the next line.
        findViewById(R.id.agreeButton).setOnClickListener(v -> controller.agreePressed());
        controller = new EmailAgreementController<>(getIntent().getParcelableExtra(EXTRA_CONFIGURATION_ITEM),
                getIntent().getStringExtra(EXTRA_EMAIL));
        // A non-null savedInstanceState tells the controller this is a re-creation, not a first
        // open.
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onLossView();
    }

    @Override
    public void setContent(String agreement) {
        ((TextView) findViewById(R.id.content)).setText(agreement);
    }

    @Override
    public void closeAgreement() {
        // Only this path sets RESULT_OK; leaving by back keeps the default cancelled result, which
        // DeliverySettingsBottomFragment ignores.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
