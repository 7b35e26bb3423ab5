/*
 * Declares the callbacks a confirmation-code controller uses to drive its screen: report a wrong
 * code, finish, show a password, offer a resend and switch the confirmation-type text.
 */
package ru.velrefen.app.screens.login.confirm_code;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType;

public interface ConfirmCodeViewOperations extends MVC.ViewOperations {
    void showCodeIncorrect();

    void closeWithSuccess();

    void showPassword(String password);

    void showResentCodeQuestion(int stepSeconds);

    void changeConfirmTypeText(CodeConfirmationType confirmationType);
}
