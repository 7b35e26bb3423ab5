/*
 * Lists the calls the phone-editing controller makes on its screen: toggling the send button,
 * showing the current phone, opening code confirmation, reporting the saved user and showing the
 * confirmation-method hint.
 */
package ru.velrefen.app.screens.profile.edit.phone;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType;

public interface EditPhoneViewOperations extends MVC.ViewOperations {

    void setNextButtonEnabled(boolean isEnable);

    void showUserPhone(String phone);

    void moveToConfirmCode(RegistrationData registrationData);

    void closeScreenWithSuccess(User user);

    void changeConfirmationType(CodeConfirmationType codeConfirmationType);
}
