/*
 * Drives the payment widget screen for two payment systems. For PAYMO, onTakeView builds settings
 * from the subclass and adds the stored auth token, app version, platform, sum and rebill. When a
 * token exists, it first fetches the user to add their basic phone; the widget HTML is then
 * fetched through PaymoModel and passed to showWidget. For RBS, it builds RbsSettingsDomain,
 * fetches a form URL on an IO thread and passes it to showWidgetFromUrl on the main thread.
 * Subclasses supply the settings, configuration id and hooks, and isPaymentSuccess holds the flag
 * the activity checks on back press.
 */
package ru.velrefen.app.screens.payment_widget;

import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.PaymoModel;
import ru.velrefen.data.models.RbsModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.PaymoModelOperations;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.domain.models.RbsSettingsDomain;
import ru.velrefen.domain.models.TypePayment;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.domain.models.user.UserPhone;

public abstract class PaymentBaseWidgetController<V extends PaymentBaseWidgetViewOperations> extends BaseController<V> implements PaymentBaseWidgetControllerOperations<V> {

    public static final String VALUE_PLATFORM_ANDROID = "Android";
    public static final int ERROR_LOAD_PAYMO_CODE = 1009;

    private PaymentInfo paymentInfo;
    private PaymoSettingsData paymoSettingsData;

    private final PaymoModelOperations paymoModel;

    protected abstract PaymoSettingsData getPaymoSettingsData(PaymentInfo paymentInfo);

    protected abstract void onWidgetOpenedInner(PaymentInfo paymentInfo);

    protected abstract void onPaymentSucceededInner(PaymentInfo paymentInfo);

    protected abstract void onPaymentFailedInner(PaymentInfo paymentInfo);

    protected abstract void onPaymentCancelledInner(PaymentInfo paymentInfo);

    protected abstract Long getConfigurationItemId();

    /**
     * This boxed flag stays false until the activity reports the SUCCESS_RBS_CLUBBONUS marker;
     * onPaymentFailed resets it.
     */
    private Boolean isPaymentSuccess = false;

    {
        paymoModel = new PaymoModel();
    }

    @Override
    public void onTakeView(V view, boolean isFirstTaking) {
        super.onTakeView(view, isFirstTaking);
        // paymentInfo must be set through setPaymentInfo before this call, because the switch
        // reads it directly. A payment system with no case here loads nothing but still reaches
        // onWidgetOpenedInner.
        switch (paymentInfo.getPaymentSystem()) {
            case PAYMO:
                paymoSettingsData = getPaymoSettingsData(paymentInfo);
                String token = LocalRepository.getInstance().getAuthToken();
                // An empty or missing token leaves the tenant token as the subclass set it.
                if (!TextUtils.isEmpty(token)) {
                    paymoSettingsData.setTenantToken(token);
                }

                paymoSettingsData.setAppVersion("3.4.7_release");
                paymoSettingsData.setPlatform(VALUE_PLATFORM_ANDROID);
                if (paymentInfo != null) {
                    paymoSettingsData.setSum(paymentInfo.getBalance());
                    paymoSettingsData.setRebill(paymentInfo.getRebill());
                }
                // The widget is requested once the user's phone is in the settings; without a token
                // there is no user to ask.
                if (TextUtils.isEmpty(token)) loadWidget(paymoSettingsData); else loadUserInfo();
                break;
            case RBS:
                // A null email is sent as an empty string, and the service type is mapped through
                // getTypePayment.
                RbsSettingsDomain settingsDomain = new RbsSettingsDomain(
                        getConfigurationItemId(),
                        paymentInfo.getBalance(),
                        "3.4.7_release",
                        paymentInfo.getEmail() == null ? "" : paymentInfo.getEmail(),
                        getTypePayment(paymentInfo.getServiceType())
                );
                loadWidget(settingsDomain);
                break;
        }
        // Called once the load has been started, whichever branch ran.
        onWidgetOpenedInner(paymentInfo);
    }

    private void loadUserInfo() {
        UserModel userModel = new UserModel();
        // Both outcomes end in loadWidget, so a failed user request still shows the widget, only
        // without a phone.
        userModel.getUserInfo(
                userInfo -> {
                    if (userInfo.getUser() != null) {
                        setPaymoSettingsPhone(userInfo.getUser());
                    }
                    loadWidget(paymoSettingsData);
                },
                modelError -> {
                    handleError(modelError, true, null);
                    loadWidget(paymoSettingsData);
                }
        );
    }

    private void setPaymoSettingsPhone(User user) {
        // The first phone marked basic wins; if none is marked, the phone stays unset.
        for (UserPhone userPhone : user.getPhones()) {
            if (userPhone.getBasic()) {
                paymoSettingsData.setPhone(userPhone.getPhone());
                break;
            }
        }
    }

    @Override
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onPaymentSucceeded() {
        onPaymentSucceededInner(paymentInfo);
    }

    @Override
    public void onPaymentFailed() {
        onPaymentFailedInner(paymentInfo);
        isPaymentSuccess = false;
    }

    @Override
    public void onPaymentCancelled() {
        onPaymentCancelledInner(paymentInfo);
    }

    @Override
    public Boolean getIsPaymentSuccess() {
        return isPaymentSuccess;
    }

    @Override
    public void setIsPaymentSuccess(Boolean isPaymentSuccess) {
        this.isPaymentSuccess = isPaymentSuccess;
    }

    protected void loadWidget(PaymoSettingsData paymoSettingsData) {
        // The view may be detached while the request runs, so each view call is guarded, and
        // results arriving without a view are dropped.
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        paymoModel.getPaymoWidget(
                paymoSettingsData,
                this::onWidgetLoaded,
                modelError -> {
                    // On error, the message dialog carries ERROR_LOAD_PAYMO_CODE, which the
                    // activity answers by leaving as a cancel.
                    handleError(modelError, true, null);
                    if (isViewAttached()) {
                        getView().showIconMessage("", modelError.getErrorMessage(), ERROR_LOAD_PAYMO_CODE);
                    }
                }
        );
    }

    protected void loadWidget(RbsSettingsDomain rbsSettingsDomain) {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        // The subscription is added to the controller's disposables; the request runs on the IO
        // scheduler and both callbacks run on the main thread.
        addToDisposable(
                new RbsModel()
                        .getRbsWidget(rbsSettingsDomain)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                responseRbs -> onWidgetFromUrlLoaded(responseRbs.getFormUrl()),
                                th -> {
                                    if (isViewAttached()) {
                                        getView().hideLoadingDialog();
                                        getView().showIconMessage("", th.getMessage(), ERROR_LOAD_PAYMO_CODE);
                                    }
                                }
                        )
        );

    }

    protected void onWidgetLoaded(String html) {
        if (isViewAttached()) {
            getView().showWidget(html);
            getView().hideLoadingDialog();
        }
    }

    protected void onWidgetFromUrlLoaded(String url) {
        if (isViewAttached()) {
            getView().showWidgetFromUrl(url);
            getView().hideLoadingDialog();
        }
    }

    protected PaymoModelOperations getPaymoModel() {
        return paymoModel;
    }

    /**
     * Maps the service type to the RBS payment type. The three bulk types go to their COMMON
     * counterparts, the rest to the same-named type, and any type without a case stays UTILITIES.
     * serviceType must be non-null, since switching on a null enum throws NullPointerException.
     */
    private TypePayment getTypePayment(PaymentInfo.Type serviceType) {
        TypePayment result = TypePayment.UTILITIES;
        switch (serviceType) {
            case UTILITIES:
                result = TypePayment.UTILITIES;
                break;
            case REPAIR:
                result = TypePayment.REPAIR;
                break;
            case UTILITIES_WITH_INSURANCE:
                result = TypePayment.UTILITIES_WITH_INSURANCE;
                break;
            case BULK_TOTAL_PAYMENT:
                result = TypePayment.COMMON_BY_ACCOUNTS;
                break;
            case BULK_UTILITIES_PAYMENT:
                result = TypePayment.COMMON_UTILITIES;
                break;
            case BULK_REPAIR_PAYMENT:
                result = TypePayment.COMMON_REPAIRS;
        }
        return result;
    }
}
