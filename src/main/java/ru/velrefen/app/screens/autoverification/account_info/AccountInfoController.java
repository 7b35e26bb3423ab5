/*
 * Drives the account-number, sum and receipt-period step of registration around one shared
 * RegistrationData, which the view edits through the setters and which is re-checked after each
 * change to update the form status. nextClicked has two paths. If no AIS account is chosen yet, it
 * optionally resolves the server instance by account number and then searches for accounts. If an
 * account is chosen, it checks the entered sum against it. The result opens the accounts list, the
 * address request form, the tenant info form or an error. Each view call is guarded by
 * isViewAttached, since the model callbacks can run when no view is attached.
 */
package ru.velrefen.app.screens.autoverification.account_info;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.BuildConfig;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.LoginModel;
import ru.velrefen.domain.interactor.LoginModelOperations;
import ru.velrefen.domain.models.AisAccount;
import ru.velrefen.domain.models.FindAccountsData;
import ru.velrefen.domain.models.InstanceLs;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.helpers.AnalyticsHelper;

class AccountInfoController<V extends AccountInfoViewOperations> extends BaseController<V> implements AccountInfoControllerOperations<V> {
    private LoginModelOperations loginModel = LoginModel.INSTANCE;
    private Boolean isLsDefineApiUri;

    private RegistrationData registrationData;

    AccountInfoController(RegistrationData registrationData, Boolean isLsDefineApiUri) {
        this.registrationData = registrationData;
        this.isLsDefineApiUri = isLsDefineApiUri;
        Log.e("isLsDefineApiUri", isLsDefineApiUri.toString());

        // Defaults the period to the current date before the 25th of the month is reached, and to
        // the same day of the previous month otherwise. For example, the 10th of March becomes the
        // 10th of February, while the 26th of March stays as it is.
        if (registrationData.getReceiptPeriod() == null) {
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.DAY_OF_MONTH) < 25) {
                calendar.add(Calendar.MONTH, -1);
            }
            registrationData.setReceiptPeriod(calendar.getTime());
        }
    }

    @Override
    public void onTakeView(V view, boolean restoredAfterScreenRotation) {
        super.onTakeView(view, restoredAfterScreenRotation);

        if (registrationData != null && registrationData.hasData()) {
            getView().showRegistrationData(registrationData);
        }
        getView().showReceiptPeriod(registrationData.getReceiptPeriod(), registrationData.isReceiptPeriodValid());
        updateErrorFields();
    }

    @Override
    public void setAccount(String accountNumber) {
        // Typing an account number drops any AIS account chosen earlier, so the next nextClicked
        // searches again instead of going straight to the sum check.
        registrationData.setManualAccountNumber(accountNumber);
        registrationData.setAisAccount(null);
        updateErrorFields();
    }

    @Override
    public void setSum(long sum) {
        registrationData.setSum(sum);
        updateErrorFields();
    }

    @Override
    public void updateErrorFields() {
        if (!isViewAttached()) {
            return;
        }

        // Only the account number gates the Next button; the receipt period affects the status
        // message alone.
        boolean isAccountSet = !TextUtils.isEmpty(registrationData.getManualAccountNumber());
        getView().setNextButtonEnabled(isAccountSet);

        boolean isReceiptPeriodValid = registrationData.isReceiptPeriodValid();
        // Picks the message by priority: an invalid period wins over a missing account, and the
        // success text appears only when both checks pass.
        int textResId;
        if (!isReceiptPeriodValid) {
            textResId = R.string.qr_period_error;
        } else if (!isAccountSet) {
            textResId = R.string.qr_recognition_error;
        } else {
            textResId = R.string.qr_receipt_recognised_full;
        }
        getView().showFormFillingStatus(isAccountSet && isReceiptPeriodValid, textResId);

        getView().updateErrorFields();
    }

    @Override
    public void nextClicked() {
        if (registrationData.getAisAccount() == null) {
            AnalyticsHelper.sendEvent("Регистрация",
                    "registration: Введены л/с и сумма");

            if (isViewAttached()) {
                getView().showLoadingDialog();
            }

            // Account lookup goes through the router: the endpoint is pointed at the first router
            // entry, and the server instance that owns the account is resolved there.
            if (isLsDefineApiUri) {
                String previousEndpoint = LocalRepository.getInstance().getEndpoint();
                LocalRepository.getInstance().setEndpoint(BuildConfig.ROUTER_ENDPOINT[0]);

                loginModel.getInstanceByLs(registrationData.getManualAccountNumber(), App.getRouterContext(), (InstanceLs ls) -> {
                    // On success the endpoint stays on the resolved instance, so findAccount and
                    // every later request go to that server.
                    LocalRepository.getInstance().setEndpoint(ls.getInstanceUrl());
                    findAccount();
                }, (ModelError error) -> {
                    // On failure the endpoint saved before the switch is put back, so requests do
                    // not stay pointed at the router.
                    LocalRepository.getInstance().setEndpoint(previousEndpoint);
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showRegistrationError(error.getMessage());
                    }
                });
            } else {
                findAccount();
            }
        } else {
            checkSum();
        }
    }

    private void findAccount() {
        // The loading dialog opened in nextClicked stays up until one of these callbacks runs, and
        // onAccountFound hides it on success.
        loginModel.findAccounts(new FindAccountsData(registrationData), this::onAccountFound, error -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
            }

            AnalyticsHelper.sendEvent("Регистрация",
                    "registration: Не удалось верифицировать клиента",
                    error.getMessage());
            // A 404 means no account matched; this sends the user to request a new address rather
            // than showing an error text.
            if (error.getCode() == 404) {
                if (isViewAttached()) {
                    getView().showAddAddressRequestForm(registrationData);
                }
            } else {
                if (isViewAttached()) {
                    getView().showRegistrationError(error.getMessage());
                }
            }
        });
    }

    @Override
    public void skipClicked() {
        AnalyticsHelper.sendEvent("Регистрация",
                "registration: Пропущен шаг ввода л/с и суммы");
        // Skipping clears any entered sum and goes straight to the tenant form, as if the sum
        // check had passed.
        registrationData.setSum(null);
        onSumChecked(true);
    }

    @Override
    public void setAisAccount(AisAccount account) {
        registrationData.setAisAccount(account);

        // A null account stands for the user turning down the offered accounts, which leads to the
        // address request form.
        if (account == null) {
            if (isViewAttached()) {
                getView().showAddAddressRequestForm(registrationData);
            }
        } else {
            checkSum();
        }
    }

    @Override
    public void skipSum() {
        onSumChecked(true);
    }

    @Override
    public void setReceiptPeriod(Date newDate) {
        registrationData.setReceiptPeriod(newDate);
        if (isViewAttached()) {
            getView().showReceiptPeriod(registrationData.getReceiptPeriod(), registrationData.isReceiptPeriodValid());
        }
        updateErrorFields();
    }

    private void checkSum() {
        // Without a sum no request is sent; the user is only warned.
        if (registrationData.getSum() == null) {
            if (isViewAttached()) {
                getView().showNoSumWarning();
            }
        } else {
            if (isViewAttached()) {
                getView().showLoadingDialog();
            }
            loginModel.checkAccountSum(
                    new VerificationData(registrationData),
                    this::onSumChecked,
                    error -> {
                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                        }
                        // A 404 from the sum check is treated like a wrong sum, and any other
                        // error shows its message.
                        if (error.getCode() == 404) {
                            if (isViewAttached()) {
                                getView().showSumWasWrong();
                            }
                        } else {
                            if (isViewAttached()) {
                                getView().showIconMessage(error.getMessage());
                            }
                        }
                    }
            );
        }
    }

    private void onSumChecked(boolean sumCheckResult) {
        if (isViewAttached()) {
            getView().hideLoadingDialog();
        }
        if (sumCheckResult) {
            if (isViewAttached()) {
                getView().showTenantInfoForm(registrationData);
            }
        } else {
            if (isViewAttached()) {
                getView().showSumWasWrong();
            }
        }
    }

    private void onAccountFound(List<AisAccount> loginResult) {
        if (isViewAttached()) {
            getView().hideLoadingDialog();
        }
        // A null or empty result is handled the same as a 404 from the search: the address request
        // form is shown.
        if (loginResult != null && loginResult.size() > 0) {
            if (isViewAttached()) {
                getView().showAccounts(loginResult);
            }
        } else {
            if (isViewAttached()) {
                getView().showAddAddressRequestForm(registrationData);
            }
        }
    }
}
