/*
 * Keeps the tenant's name in the shared RegistrationData and enables Next only while that name is
 * valid. On Next it registers the tenant through the login model. Analytics events mark the
 * screen, the submission and its outcome. On success the same RegistrationData goes on to the
 * confirmation step; on failure the error's message is shown.
 */
package ru.velrefen.app.screens.login.tenant_info;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.LoginModel;
import ru.velrefen.domain.interactor.LoginModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.RegisterTenantInfo;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.helpers.AnalyticsHelper;

class TenantInfoController<V extends TenantInfoViewOperations> extends BaseController<V> implements TenantInfoControllerOperations<V> {


    private LoginModelOperations loginModel = LoginModel.INSTANCE;
    /**
     * The same object travels on to the agreement and confirmation screens, so the edits made here
     * are what they receive.
     */
    private RegistrationData registrationData;

    TenantInfoController(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    @Override
    public void onTakeView(V view, boolean alreadyAttached) {
        super.onTakeView(view, alreadyAttached);
        updateForm();
        AnalyticsHelper.sendScreenEvent("Регистрация: ввод ФИО");
    }

    @Override
    public void setFirstName(String firstName) {
        registrationData.setFirstName(firstName);
        updateForm();
    }

    @Override
    public void setLastName(String lastName) {
        registrationData.setLastName(lastName);
        updateForm();
    }

    @Override
    public void setPatronymicName(String patronymicName) {
        // Does not refresh the Next button, so the middle name plays no part in enabling it here.
        registrationData.setMiddleName(patronymicName);
    }

    private void updateForm() {
        ((TenantInfoViewOperations) getView()).setNextButtonEnabled(registrationData.isNameValid());
    }

    @Override
    public void nextClicked() {
        if (isViewAttached())
            getView().showLoadingDialog();

        AnalyticsHelper.sendEvent("Регистрация", "registration: Введено имя");

        // Read once before the request. When it is null, every event carrying the configuration id
        // is skipped.
        ConfigurationItem configurationItem = registrationData.getConfigurationItem();
        if (configurationItem != null) {
            AnalyticsHelper.sendEvent("Регистрация", "registration: Нажата кнопка согласия с условиями", String.valueOf(configurationItem.getId()));
            AnalyticsHelper.sendEvent("Регистрация", "registration: Отправка данных регистрации на сервер", String.valueOf(configurationItem.getId()));
        }
        // Both callbacks check for a view before touching it, since the request may finish after
        // the screen is gone. The loading dialog shown above is hidden on either path.
        loginModel.register(new RegisterTenantInfo(registrationData), user -> {
            if (configurationItem != null)
                AnalyticsHelper.sendEvent("Регистрация", "registration: Регистрация прошла успешно", String.valueOf(configurationItem.getId()));
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().confirm(registrationData);
            }
        }, e -> {
            AnalyticsHelper.sendEvent("Регистрация", "registration: Ошибка регистрации", e.getMessage());
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showIconMessage(e.getMessage());
            }
        });
    }

    @Override
    public void licenseClicked() {
        if (isViewAttached())
            getView().showAgreementActivity(registrationData);
    }
}
