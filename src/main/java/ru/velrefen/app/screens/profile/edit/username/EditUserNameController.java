/*
 * Holds the User being edited and writes each name change from the view into it, keeping the next
 * button enabled only while isNameValid holds. nextClicked then saves that user through a
 * UserModel and reports completion to the view if one is still attached. Errors are routed to
 * handleError.
 */
package ru.velrefen.app.screens.profile.edit.username;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.user.User;

public class EditUserNameController<V extends EditUserNameViewOperations>
        extends BaseController<V>
        implements EditUserNameControllerOperations<V> {

    private final User cachedUserInfo;
    private final UserModelOperations userModel;

    /**
     * The passed User is kept by reference and mutated by the setters, so the caller's instance
     * changes too.
     */
    public EditUserNameController(User cachedUserInfo) {
        this.cachedUserInfo = cachedUserInfo;
        userModel = new UserModel();
    }

    @Override
    public void onTakeView(V view, boolean isOrientationChanged) {
        super.onTakeView(view, isOrientationChanged);
        getView().showUserInfo(cachedUserInfo);
        updateForm();
    }

    @Override
    public void setFirstName(String firstName) {
        cachedUserInfo.setFirstName(firstName);
        updateForm();
    }

    @Override
    public void setLastName(String lastName) {
        cachedUserInfo.setLastName(lastName);
        updateForm();
    }

    @Override
    public void setPatronymicName(String patronymic) {
        // Unlike the first- and last-name setters, this one does not call updateForm, so the
        // button state is left as it was.
        cachedUserInfo.setMiddleName(patronymic);
    }

    private void updateForm() {
        getView().setNextButtonEnabled(cachedUserInfo.isNameValid());
    }

    @Override
    public void nextClicked() {
        // The dialog is only shown when a view is attached, but the save runs either way. The
        // success callback checks attachment again because the view may be gone by the time it
        // returns.
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        userModel.updateUserName(cachedUserInfo, () -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showUserNameUpdated(cachedUserInfo);
            }
        }, this::handleError);
    }
}
