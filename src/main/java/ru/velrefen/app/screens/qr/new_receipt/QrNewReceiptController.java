/*
 * Prepares the receipt form for a payment started from a QR code and then opens the payment screen
 * for it. The constructor picks where the QrData comes from: a repeated payment's existing data,
 * an empty object for manual entry, or the result of parsing scanned text. When the view is taken,
 * a receipt that is not a repeat gets a default period and purpose. For a registered user, empty
 * name and bank fields are then filled from user info and company payment info, which load
 * asynchronously, and most completions or errors show the receipt again. loadPaymoKey builds the
 * payment info and either fetches a widget URL first, when there is no auth token, or opens the
 * pay screen directly.
 */
package ru.velrefen.app.screens.qr.new_receipt;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.PaymoModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.interactor.PaymoModelOperations;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.models.CompanyPaymentInfo;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.QrData;
import ru.velrefen.domain.models.UnauthorizedPaymoWidgetUrl;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.QrReceiptParser;

class QrNewReceiptController<V extends QrNewReceiptViewOperations> extends BaseController<V> implements QrNewReceiptControllerOperations<V> {
    /**
     * One mutable instance shared by the constructor, the async callbacks and the view through
     * getQrData, so fields filled later reach the screen only when showQrReceipt is called again.
     */
    private final QrData qrData;
    private final PropertiesModelOperations mPropertiesModel = new PropertiesModel();
    private final PaymoModelOperations paymoModel = new PaymoModel();
    private final ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();

    /**
     * False only when scanned text was parsed; a repeat or empty text counts as manual input, and
     * showRecognitionStatus returns the opposite.
     */
    private final boolean manualInput;

    // Если true - повторный платеж, не трогаем данные в поле назначение.
    private boolean isRepeatedPayment;

    QrNewReceiptController(String qrText, QrData qrData) {
        if (qrData == null) {
            // Empty or null text means the user types everything, so an empty QrData is created
            // instead of parsing.
            manualInput = TextUtils.isEmpty(qrText);
            if (TextUtils.isEmpty(qrText)) {
                this.qrData = new QrData();
            } else {
                this.qrData = QrReceiptParser.parse(qrText);
            }
        } else {
            this.qrData = qrData;
            // A repeated payment keeps its data exactly as passed: onTakeView skips every default
            // and autofill step for it.
            isRepeatedPayment = true;
            manualInput = true;
        }
    }

    @Override
    public void onTakeView(V view, boolean viewChanged) {
        super.onTakeView(view, viewChanged);
        if (isRepeatedPayment) {
            getView().showQrReceipt(qrData);
        } else {
            // Only an empty period is replaced, using the "MMyy" pattern, so a date in March 2024
            // becomes "0324".
            if (TextUtils.isEmpty(qrData.getPaymPeriod())) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMyy");
                Date paymPeriod = qrData.getPaymPeriodDate();
                qrData.setPaymPeriod(dateFormat.format(paymPeriod));
            }
            if (TextUtils.isEmpty(qrData.getPurpose())) {
                qrData.setPurpose(App.getContext().getString(R.string.payment_type_utilities));
            }
            // The three loads below start together and may finish in any order; each one only
            // fills fields that are still empty, so the order does not change the result.
            if (LocalRepository.getInstance().isRegistered()) {
                loadUserInfo();
                mPropertiesModel.getCompanyPaymentInfo(this::onCompanyPaymentInfoLoaded, e -> {
                    handleError(e, true, null);
                    // A failed company info load still shows the receipt, so the form appears with
                    // whatever it already has.
                    if (isViewAttached()) getView().showQrReceipt(qrData);
                });
                configurationItemInfoModel.loadConfigurationItemsList(
                        configurationItemsList -> {
                            if (isViewAttached()) {
                                getView().showConfigurationItem(configurationItemsList.getConfigurationItems());
                            }
                        }, this::handleError);
            } else {
                // Unregistered users get no autofill, so the receipt is shown at once.
                getView().showQrReceipt(qrData);
            }
        }
    }

    private void loadUserInfo() {
        // The success callback does not show the receipt itself; names filled here appear the next
        // time another callback calls showQrReceipt.
        new UserModel().getUserInfo(userInfo -> {
            if (userInfo.getUser() != null) {
                fillUserNameIfEmpty(userInfo.getUser());
            }
        }, e -> handleError(e, true, null));
    }


    @Override
    public boolean showRecognitionStatus() {
        return !manualInput;
    }

    /**
     * Only empty name parts are taken from the profile, so names read from the QR code win over
     * profile values.
     */
    private void fillUserNameIfEmpty(User user) {
        if (TextUtils.isEmpty(qrData.getFirstName())) {
            qrData.setFirstName(user.getFirstName());
        }
        if (TextUtils.isEmpty(qrData.getLastName())) {
            qrData.setLastName(user.getLastName());
        }
        if (TextUtils.isEmpty(qrData.getMiddleName())) {
            qrData.setMiddleName(user.getMiddleName());
        }
    }

    /**
     * Each bank requisite is copied only when the scanned data left it empty, so values from the
     * QR code are never overwritten.
     */
    private void onCompanyPaymentInfoLoaded(CompanyPaymentInfo paymentInfo) {
        if (TextUtils.isEmpty(qrData.getBankName())) {
            qrData.setBankName(paymentInfo.getBankName());
        }
        if (TextUtils.isEmpty(qrData.getBic())) {
            qrData.setBic(paymentInfo.getBankBic());
        }
        if (TextUtils.isEmpty(qrData.getCorrespAcc())) {
            qrData.setCorrespAcc(paymentInfo.getCorrespondentBillNumber());
        }
        if (TextUtils.isEmpty(qrData.getPersonalAсс())) {
            qrData.setPersonalAсс(paymentInfo.getRatedBillNumber());
        }
        if (TextUtils.isEmpty(qrData.getRecipientName())) {
            qrData.setRecipientName(paymentInfo.getPaymentReceiver());
        }
        if (TextUtils.isEmpty(qrData.getPayeeINN())) {
            qrData.setPayeeINN(paymentInfo.getItn());
        }
        if (isViewAttached()) {
            getView().showQrReceipt(qrData);
        }
    }

    /**
     * Method references to handleError in this class land here, so after the base handling the
     * form is shown again and the screen is not left without a receipt.
     */
    @Override
    public void handleError(ModelError modelError) {
        super.handleError(modelError);
        if (isViewAttached()) {
            getView().showQrReceipt(qrData);
        }
    }

    @Override
    public void loadPaymoKey(QrData qrData) {
        // Logs the service purpose that is being paid, as it stands when payment starts.
        AnalyticsHelper.sendEvent("Меню 'Финансы'-'QR'", "fin_qr: В поле 'Услуга' введено", qrData.getPurpose());
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServiceType(PaymentInfo.Type.OPEN_REQUISITES);
        // Converted with longValue, so any fractional part of the sum is dropped.
        paymentInfo.setBalance(qrData.getSum().longValue());

        String authToken = LocalRepository.getInstance().getAuthToken();
        // Without an auth token, a widget URL is requested first, and the loading dialog stays up
        // until it arrives.
        if (TextUtils.isEmpty(authToken)) {
            if (isViewAttached()) getView().showLoadingDialog();
            paymoModel.getUnauthorizedPaymoWidgetUrl(
                    App.getContext().getString(R.string.router_secret),
                    (UnauthorizedPaymoWidgetUrl url) -> {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            getView().showPayScreen(qrData, url.getWidgetInstanceUrl(), paymentInfo);
                        }
                    },
                    this::handleError
            );
        } else {
            // With a token, the pay screen opens at once and the widget URL is passed as null.
            getView().showPayScreen(qrData, null, paymentInfo);
        }
    }

    @Override
    public QrData getQrData() {
        // Returns the same instance the callbacks change, not a copy.
        return qrData;
    }
}
