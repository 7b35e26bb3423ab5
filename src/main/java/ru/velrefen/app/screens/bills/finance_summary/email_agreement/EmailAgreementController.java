/*
 * Builds the agreement text for one configuration item and email address, and shows it in the
 * attached view. Taking a view starts a user-info request, and its success and failure handlers
 * both go on to the same next step. That step requests the legal name unless the agreement text is
 * already cached in `agreement`, in which case it only shows the cached text. The legal name is
 * formatted together with the user's full name, address location, personal account number and
 * email into a string resource template. Agreeing closes the view.
 */
package ru.velrefen.app.screens.bills.finance_summary.email_agreement;

import android.text.TextUtils;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.user.User;

class EmailAgreementController<V extends EmailAgreementViewOperations> extends BaseController<V> implements EmailAgreementControllerOperations<V> {

    private final PropertiesModelOperations mPropertiesModel = new PropertiesModel();

    private final ConfigurationItem configurationItem;
    private final String email;
    private User user;
    /**
     * Cached formatted text; while it is null or empty, the next user-info result requests the
     * legal name again instead of only showing content.
     */
    private String agreement;

    EmailAgreementController(ConfigurationItem configurationItem, String email) {
        this.configurationItem = configurationItem;
        this.email = email;
    }

    @Override
    public void onTakeView(V view, boolean isNew) {
        super.onTakeView(view, isNew);

        loadUserInfo();
    }

    private void showContent() {
        if (isViewAttached()) {
            getView().setContent(agreement);
            getView().hideLoadingDialog();
        }
    }

    private void loadAgreement() {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        // The request is sent even with no view attached; on success `showContent` hides the
        // dialog, and errors go to `handleError`.
        mPropertiesModel.loadLegalName(this::onLegalNameLoaded, this::handleError);
    }

    private void onLegalNameLoaded(String legalName) {
        if (isViewAttached()) {
            // Built only while a view is attached; if the view is gone, `agreement` stays empty,
            // so the next attach rebuilds it.
            agreement = String.format(
                    App.getContext().getString(R.string.email_agreement_content),
                    getUserFullName(),
                    configurationItem.getAddress().getLocation(),
                    configurationItem.getPersonalAccount().getNumber(),
                    legalName,
                    email);
            showContent();
        }
    }

    private String getUserFullName() {
        // A null user, left so by a failed user-info load, puts an empty name into the template.
        return user != null
                ? user.getFullName()
                : "";
    }

    private void loadUserInfo() {
        new UserModel().getUserInfo(
                it -> {
                    user = it.getUser();
                    if (TextUtils.isEmpty(agreement)) {
                        loadAgreement();
                    } else {
                        showContent();
                    }
                },
                it -> {
                    // A failed user lookup still goes on to the agreement, which then carries an
                    // empty name.
                    handleError(it);
                    if (TextUtils.isEmpty(agreement)) {
                        loadAgreement();
                    } else {
                        showContent();
                    }
                }
        );
    }

    @Override
    public void agreePressed() {
        if (isViewAttached()) {
            getView().closeAgreement();
        }
    }
}
