/*
 * Holds the screen's VerificationData, checks it after every change and pushes the results to
 * whichever view is attached. The constructor fills the data from parsed QR text or leaves it
 * empty, and always gives it a default receipt month. onTakeView renders that state. Each setter
 * updates one field and revalidates. nextClicked loads configuration items, and only when a basic
 * item exists does it run auto verification and close the view with success. Every view call is
 * guarded by isViewAttached, because the controller outlives activity instances.
 */
package ru.velrefen.app.screens.verification;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.ConfigurationItems;
import ru.velrefen.domain.models.QrData;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.helpers.QrReceiptParser;

class AuthUserVerificationController<V extends AuthUserVerificationViewOperations> extends BaseController<V>
        implements AuthUserVerificationControllerOperations<V> {
    private UserModelOperations userModel = new UserModel();
    private ConfigurationItemInfoModel configurationItemInfoModel = new ConfigurationItemInfoModel();
    private VerificationData verificationData;
    /**
     * Decides whether onTakeView copies the data into the form fields.
     */
    private boolean hasQrData;

    AuthUserVerificationController(String qrText) {
        if (!TextUtils.isEmpty(qrText)) {
            QrData qrData = QrReceiptParser.parse(qrText);
            this.verificationData = new VerificationData(qrData);
            hasQrData = true;
        } else {
            verificationData = new VerificationData();
            hasQrData = false;
        }

        // Without a period from the QR text, the default is the previous month before the 25th and
        // the current month from the 25th on. On the 10th of March the default is February; on the
        // 27th it is March.
        if (verificationData.getReceiptPeriod() == null) {
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.DAY_OF_MONTH) < 25) {
                calendar.add(Calendar.MONTH, -1);
            }
            verificationData.setReceiptPeriod(calendar.getTime());
        }
    }

    @Override
    public void onTakeView(V view, boolean isRestored) {
        // The base class takes the view first, and the getView calls below depend on it.
        super.onTakeView(view, isRestored);
        // Fields are prefilled only from QR data. A blank form is left as the view shows it.
        if (hasQrData) {
            getView().showVerificationData(verificationData);
        }
        // The period is always shown because the constructor has already set a default.
        getView().showReceiptPeriod(verificationData.getReceiptPeriod(), verificationData.isReceiptPeriodValid());
        updateErrorFields();
    }

    @Override
    public void setAccount(String accountNumber) {
        verificationData.setAccountNumber(accountNumber);
        updateErrorFields();
    }

    @Override
    public void setReceiptPeriod(Date receiptPeriod) {
        verificationData.setReceiptPeriod(receiptPeriod);
        if (isViewAttached()) {
            getView().showReceiptPeriod(verificationData.getReceiptPeriod(), verificationData.isReceiptPeriodValid());
        }
        updateErrorFields();
    }

    @Override
    public void setSum(String s) {
        // Empty or unparsable text counts as 0.
        double sum = 0.0;
        try {
            sum = Double.parseDouble(s);
        } catch (NumberFormatException ignored) {
        }
        // The sum is stored as a non-negative whole number of hundredths. Rounding absorbs binary
        // error: "0.29" times 100 is 28.999999999999996, which rounds to 29.
        verificationData.setUtilitiesBalance(Math.abs(Math.round(sum * 100.0)));
        updateErrorFields();
    }

    @Override
    public void updateErrorFields() {
        if (isViewAttached()) {
            boolean isVerificationValid = verificationData.isVerificationValid();

            // Next depends only on isVerificationValid, while the status below also weighs the
            // period.
            getView().setNextButtonEnabled(isVerificationValid);
            boolean isReceiptPeriodValid = verificationData.isReceiptPeriodValid();
            int statusText;
            // A period error takes precedence over a recognition error. The full-recognition text
            // shows only when both checks pass.
            if (!isReceiptPeriodValid) {
                statusText = R.string.qr_period_error;
            } else {
                statusText = !isVerificationValid
                        ? R.string.qr_recognition_error
                        : R.string.qr_receipt_recognised_full;
            }
            getView().showFormFillingStatus(isVerificationValid && isReceiptPeriodValid, statusText);
            // Field errors are refreshed in the view last, after the button and status row are
            // updated.
            getView().updateErrorFields();
        }
    }

    @Override
    public void nextClicked() {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        // Configuration items are loaded before any verification request. Their result decides in
        // onItemsCheck whether verification runs.
        configurationItemInfoModel.loadConfigurationItems(this::onItemsCheck, this::handleError);
    }

    //helpers
    private void autoVerification() {
        // On success, the loading dialog is hidden before the screen closes, and only if a view is
        // still attached.
        userModel.autoVerification(verificationData, () -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().closeWithSuccess();
            }
        }, this::handleError);
    }

    private void onItemsCheck(ConfigurationItems configurationItems) {
        // Without a basic configuration item, no verification request is sent. The dialog is
        // hidden and a message is shown instead.
        if (configurationItems.getBasicConfigurationItem() != null) {
            autoVerification();
        } else {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showIconMessage(App.getContext().getString(R.string.basic_address_error));
            }
        }
    }
}
