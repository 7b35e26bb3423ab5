package ru.velrefen.app.screens.login.flat;

import android.text.TextUtils;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.domain.models.RegistrationData;

/**
 * Flat step of the older registration. The flat number goes into the passed RegistrationData; a
 * number that is empty or starts with a space asks the user first, as the address step does.
 */
class EnterFlatController<V extends EnterFlatViewOperations> extends BaseController<V> implements EnterFlatControllerOperations<V> {

    private final RegistrationData registrationData;

    EnterFlatController(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        super.onTakeView(view, fromSaveInstanceState);
        getView().showData(registrationData);
    }

    @Override
    public void setFlat(String flat) {
        registrationData.setNumber(flat);
    }

    @Override
    public void continueRegistration(boolean skipFlat) {
        if (!isViewAttached()) {
            return;
        }
        if (skipFlat) {
            registrationData.setNumber(null);
            getView().showTenantRegistrationScreen(registrationData);
        } else if (!TextUtils.isEmpty(registrationData.getNumber()) && registrationData.getNumber().charAt(0) != ' ') {
            getView().showTenantRegistrationScreen(registrationData);
        } else {
            getView().showNoFlatWarning();
        }
    }
}
