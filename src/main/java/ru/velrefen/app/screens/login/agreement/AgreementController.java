/*
 * Builds the personal-data agreement text for a registration and shows it. On attach it either
 * reuses the cached text, or it shows a loading dialog and asks the properties model for a legal
 * name, then fills the template and caches the result.
 */
package ru.velrefen.app.screens.login.agreement;

import android.text.TextUtils;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.models.RegistrationData;

class AgreementController<V extends AgreementViewOperations> extends BaseController<V> implements AgreementControllerOperations<V> {

    private PropertiesModelOperations mPropertiesModel = new PropertiesModel();
    private RegistrationData registrationData;
    /**
     * Cached agreement text. It stays null until the legal name loads, so a view that attaches
     * again skips a second request.
     */
    private String agreement;

    AgreementController(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    @Override
    public void onTakeView(V view, boolean alreadyAttached) {
        super.onTakeView(view, alreadyAttached);
        if (TextUtils.isEmpty(agreement)) loadAgreement();
        else showContent();
    }

    private void showContent() {
        if (isViewAttached()) {
            getView().setContent(agreement);
            getView().hideLoadingDialog();
        }
    }

    private void loadAgreement() {
        if (isViewAttached()) getView().showLoadingDialog();
        mPropertiesModel.loadLegalName(this::onLegalNameLoaded, this::handleError);
    }

    private void onLegalNameLoaded(String legalName) {
        // With no view attached, the text is neither built nor cached, so the next attach loads it
        // again.
        if (isViewAttached()) {
            String template = App.getContext().getString(R.string.personal_agreement);
            String name = App.getContext().getString(R.string.flavour_app_name);
            this.agreement = String.format(template, registrationData.getFullName(), name, legalName);
            showContent();
        }
    }
}
