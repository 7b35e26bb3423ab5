/*
 * Backs a bottom sheet that edits how a personal account's receipts are delivered: a flag and an
 * e-mail address. The constructor seeds both from the account and, when no address is stored,
 * fills in the user's basic address asynchronously. The view pushes edits through the setters.
 * saveSettings either sends at once or first shows an agreement, whose acceptance calls
 * agreementAccepted, and sendSettings posts both values to the configuration item model. View
 * calls are guarded by isViewAttached because results may arrive while no view is attached.
 */
package ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings;

import android.text.TextUtils;
import android.util.Patterns;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ReceiveReceiptByMailData;
import ru.velrefen.domain.models.user.UserEmail;

public class DeliverySettingsBottomController<V extends DeliverySettingsBottomViewOperations>
    extends BaseController<V> implements DeliverySettingsBottomControllerOperations<V> {
    private ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();
    private ConfigurationItem configurationItem;
    private String receiptsEmail;
    private boolean receiveReceiptByMail;

    DeliverySettingsBottomController(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
        // configurationItem and its personal account must be non-null, since both are dereferenced
        // here and again when sending.
        this.receiveReceiptByMail = configurationItem.getPersonalAccount().getReceiveReceiptByMail();
        this.receiptsEmail = configurationItem.getPersonalAccount().getReceiptsEmail();
        if (TextUtils.isEmpty(receiptsEmail)) {
            // Fall back to the user's basic e-mail address
            new UserModel().getUserInfo(userInfo -> {
                for (UserEmail userEmail : userInfo.getUser().getEmails()) {
                    // The emptiness check inside the loop keeps any address set while the request
                    // was pending; only the first basic address is taken.
                    if (userEmail.getBasic() && TextUtils.isEmpty(receiptsEmail)) {
                        this.receiptsEmail = userEmail.getEmail();
                        if (isViewAttached()) {
                            getView().showEmail(receiptsEmail);
                        }
                        break;
                    }
                }
            }, this::handleError);
        }
    }

    @Override
    public void onTakeView(V viewOperations, boolean fromSaved) {
        super.onTakeView(viewOperations, fromSaved);
        // Pushes the current state to each newly attached view, including one restored from saved
        // state.
        getView().showSetting(receiveReceiptByMail);
        getView().showEmail(receiptsEmail);
    }

    @Override
    public void setReceiveReceiptByMail(boolean value) {
        receiveReceiptByMail = value;
        checkEmailFormat();
        if (isViewAttached()) {
            getView().showSetting(value);
        }
    }

    @Override
    public void setReceiptsEmail(String email) {
        this.receiptsEmail = email;
        if (isViewAttached()) {
            getView().showEmail(email);
        }
    }

    @Override
    public void saveSettings() {
        // With the flag false, the address is shown in an agreement first and sending waits for
        // agreementAccepted; with the flag true, the settings go out directly.
        if (!receiveReceiptByMail) {
            if (isViewAttached()) {
                getView().showEmailAgreement(configurationItem, receiptsEmail);
            }
        } else {
            sendSettings();
        }
    }

    /**
     * Unlike setReceiptsEmail, this validates the address and does not echo it back to the view.
     */
    @Override
    public void setEmail(String email) {
        receiptsEmail = email;
        checkEmailFormat();
    }

    @Override
    public void agreementAccepted() {
        sendSettings();
    }

    private void sendSettings() {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        ReceiveReceiptByMailData data = new ReceiveReceiptByMailData();
        data.setEmail(receiptsEmail);
        data.setReceiveReceiptByMail(receiveReceiptByMail);
        configurationItemInfoModel.changeReceiveReceiptByMail(
            configurationItem.getPersonalAccount().getId(), data,
            () -> {
                if (isViewAttached()) {
                    getView().hideLoadingDialog();
                    getView().onSettingsSaved();
                }
            }, error -> handleError(error, false, errorType -> {
                // Code 503 is shown as the server updating message; any other error shows its own
                // message.
                if (error.getCode() == 503) {
                    return App.getContext().getString(R.string.server_updating);
                } else {
                    return error.getMessage();
                }
            }));
    }

    /**
     * Validation applies only when the flag is false: a null address, or one failing
     * Patterns.EMAIL_ADDRESS such as "name@", shows the error. Every other case hides it.
     */
    private void checkEmailFormat() {
        if (!receiveReceiptByMail
                && (receiptsEmail == null || !Patterns.EMAIL_ADDRESS.matcher(receiptsEmail).matches())) {
            if (isViewAttached()) {
                getView().showEmailInputError();
            }
        } else {
            if (isViewAttached()) {
                getView().hideEmailInputError();
            }
        }
    }
}
