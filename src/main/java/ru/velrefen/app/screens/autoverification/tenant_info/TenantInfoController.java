/*
 * Holds the RegistrationData being filled in on the tenant registration screen and sends it for
 * registration. The view pushes each field through the setters. Name changes also recompute
 * whether the agreement link is shown, using the data's own name check. On attach it refills the
 * view from any existing data and sends a screen analytics event. On next it registers the data
 * through the login model, then opens the confirmation screen on success or shows the error
 * message on failure.
 */
package ru.velrefen.app.screens.autoverification.tenant_info;

import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.LoginModel;
import ru.velrefen.domain.interactor.LoginModelOperations;
import ru.velrefen.domain.models.RegisterTenantInfo;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.helpers.AnalyticsHelper;

class TenantInfoController<V extends TenantInfoViewOperations> extends BaseController<V> implements TenantInfoControllerOperations<V> {

    static final int MIN_QUERY_LENGTH = 3;
    private static final int DEFAULT_SUGGESTIONS_COUNT = 25;

    private String routerContext;
    private RegistrationData registrationData;
    private LoginModelOperations loginModel = LoginModel.INSTANCE;

    TenantInfoController(RegistrationData registrationData) {
        this.routerContext = App.getRouterContext();
        // The setters mutate this object in place, and the same object is later passed to the
        // agreement and confirmation screens.
        this.registrationData = registrationData;
    }

    @Override
    public void onTakeView(V mvpView, boolean reattached) {
        super.onTakeView(mvpView, reattached);
        // Only data that reports hasData is pushed into the fields, so an empty object leaves the
        // form blank.
        if (registrationData != null && registrationData.hasData()) {
            getView().showRegistrationData(registrationData);
        }
        updateLicenceVisibility();
        AnalyticsHelper.sendScreenEvent("Регистрация: поиск квартиры и ввод ФИО жильца");
    }

    @Override
    public void setFirstName(String firstName) {
        registrationData.setFirstName(firstName);
        updateLicenceVisibility();
    }

    @Override
    public void setLastName(String lastName) {
        registrationData.setLastName(lastName);
        updateLicenceVisibility();
    }

    @Override
    public void setMiddleName(String middleName) {
        // Middle name, birth date and email do not change whether the agreement link is shown.
        registrationData.setMiddleName(middleName);
    }

    @Override
    public void setBirthDate(Date date) {
        registrationData.setBirthDate(date);
    }

    @Override
    public void setEmail(String email) {
        registrationData.setEmail(email);
    }

    @Override
    public boolean isMoe() {
        LocalRepository localRepository = LocalRepository.getInstance();
        return localRepository.isMoe();
    }

    private void updateLicenceVisibility() {
        if (isViewAttached()) {
            // Only the names decide this, through RegistrationData.isNameValid, checked after each
            // first or last name change and on every attach.
            getView().setLicenseVisible(registrationData.isNameValid());
        }
    }

    @Override
    public void nextClicked() {
        // The dialog is shown only while a view is attached. Both callbacks likewise hide it and
        // go on only when attached.
        if (isViewAttached()) getView().showLoadingDialog();
        // Success hands the same registrationData object to the confirmation screen; a failure
        // shows only the error's message.
        loginModel.register(new RegisterTenantInfo(registrationData), v -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showConfirmationScreen(registrationData);
            }
        }, error -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showIconMessage(error.getMessage());
            }
        });
    }

    @Override
    public void licenseClicked() {
        if (isViewAttached()) {
            getView().showAgreementActivity(registrationData);
        }
    }

}
