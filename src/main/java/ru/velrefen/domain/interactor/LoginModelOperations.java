/*
 * Declares the sign-in and onboarding operations of the model layer: confirmation codes, tenant
 * status lookups, registration in several forms, login, personal account search and binding,
 * password and email setup, instance and registration settings lookup, connection requests, Esia
 * authorization and feature toggles. It extends MVC.ModelOperations, which supplies the
 * OnErrorListener that every method here takes. Every method returns void and hands its outcome to
 * callback interfaces declared beside it. Several callbacks are shared between methods, so one
 * implementation can serve, for example, both status lookups or all three connection-request
 * calls.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AccountData;
import ru.velrefen.domain.models.AisAccount;
import ru.velrefen.domain.models.CheckAddressData;
import ru.velrefen.domain.models.CheckOwnerData;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfirmCode;
import ru.velrefen.domain.models.EsiaAuth;
import ru.velrefen.domain.models.FindAccountsData;
import ru.velrefen.domain.models.FoundAccount;
import ru.velrefen.domain.models.InstanceLs;
import ru.velrefen.domain.models.RegisterTenantInfo;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.RegistrationSettings;
import ru.velrefen.domain.models.RequestRegistrationData;
import ru.velrefen.domain.models.ResponseToggle;
import ru.velrefen.domain.models.TenantStatus;
import ru.velrefen.domain.models.Token;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.domain.models.request.LoginRequest;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent;
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType;
import ru.velrefen.modern.domain.data.network.dto.registration.SendConfirmationCodeResponse;

public interface LoginModelOperations extends MVC.ModelOperations {
    interface WrongCodeListener {
        void onWrongCode();
    }

    interface CheckConfirmationCodeListener {
        void onCheckCode(ConfirmCode response);
    }

    void checkConfirmationCode(
            String phone,
            UserActionEvent event,
            CheckConfirmationCodeListener listener,
            OnErrorListener errorListener
    );

    /**
     * Has two success branches, onFinderToken with an EsiaAuth and onNotFinderToken with no data,
     * so an implementation must handle both in addition to the error listener passed to esiaAuth.
     */
    interface OnEsiaAuthListener {

        void onFinderToken(EsiaAuth esiaAuth);

        void onNotFinderToken();
    }

    interface GetStatusListener {
        void onGetStatus(TenantStatus status);
    }

    /**
     * getStatus and getStatusEmail share GetStatusListener, so the same TenantStatus handling
     * serves a lookup keyed by phone or by email.
     */
    void getStatus(String phone, GetStatusListener listener, OnErrorListener errorListener);

    void getStatusEmail(String email, GetStatusListener listener, OnErrorListener errorListener);

    interface ConfirmationCodeListener {
        void onCodeSent(SendConfirmationCodeResponse response);
    }

    /**
     * Unlike getOldConfirmationCode below, this takes a CodeConfirmationType and a UserActionEvent
     * and returns a SendConfirmationCodeResponse; the old variant's callback carries no data.
     */
    void sendConfirmationCode(
            String phone,
            CodeConfirmationType type,
            UserActionEvent event,
            ConfirmationCodeListener listener,
            OnErrorListener errorListener
    );

    interface ConfirmationCodeOldListener {
        void onCodeSent();
    }

    void getOldConfirmationCode(
            String phone,
            ConfirmationCodeOldListener listener,
            OnErrorListener errorListener
    );

    interface RegisterTenantListener {
        void onTenantRegistered(User user);
    }

    /**
     * register and fullRegister take the same RegisterTenantInfo but differ in result: this one
     * yields a User, while fullRegister yields a Token.
     */
    void register(
            RegisterTenantInfo info,
            RegisterTenantListener listener,
            OnErrorListener errorListener
    );

    interface ActionSuccessListener {
        void onSuccessed();
    }

    interface SumCorrectnessListener {
        void onSumChecked(boolean sumIsCorrect);
    }

    /**
     * The listener receives a boolean, so the signature lets an incorrect sum arrive as false
     * through the success path rather than through errorListener.
     */
    void checkAccountSum(
            VerificationData data,
            SumCorrectnessListener listener,
            OnErrorListener errorListener
    );

    interface CheckOwnerListener {
        void onOwnerChecked(ConfigurationItem info);
    }

    interface ItemNotFoundListener {
        void onItemNotFound();
    }

    /**
     * Both checkAddress overloads take a third callback, ItemNotFoundListener, whose method has no
     * arguments, alongside the found callback and the error listener. Java picks the overload by
     * the static type of data, and a literal null for data fails to compile as ambiguous.
     */
    void checkAddress(
            CheckAddressData data,
            CheckOwnerListener listener,
            ItemNotFoundListener notFoundListener,
            OnErrorListener errorListener
    );
    void checkAddress(
            CheckOwnerData data,
            CheckOwnerListener listener,
            ItemNotFoundListener notFoundListener,
            OnErrorListener errorListener
    );

    /**
     * Shares WrongCodeListener with the code-based login overload, which gives a rejected code its
     * own callback apart from errorListener.
     */
    void confirmCodeForUpdatePhone(
            String login,
            String code,
            ActionSuccessListener listener,
            WrongCodeListener wrongCodeListener,
            OnErrorListener errorListener
    );

    interface LoginSuccessListener {
        void onSuccessed(Token token);
    }

    /**
     * This overload reports success through the argument-less ActionSuccessListener, while the
     * LoginRequest overload below delivers a Token through LoginSuccessListener.
     */
    void login(
            RegistrationData data,
            String code,
            ActionSuccessListener listener,
            WrongCodeListener wrongCodeListener,
            OnErrorListener errorListener
    );

    void login(
            LoginRequest request,
            LoginSuccessListener listener,
            OnErrorListener errorListener
    );


    interface AddAccountSuccessListener {
        void onAddedSuccessed();
    }

    /**
     * addPersonalAccount and findAccount take the same AccountData. findAccount returns one
     * FoundAccount, while findAccounts uses its own FindAccountsData and returns a list of
     * AisAccount.
     */
    void addPersonalAccount(
            AccountData data,
            AddAccountSuccessListener listener,
            OnErrorListener errorListener
    );

    interface FindAccountListener {
        void onAccountFound(FoundAccount foundAccount);
    }

    void findAccount(
            AccountData data,
            FindAccountListener listener,
            OnErrorListener errorListener
    );

    interface FindAccountsListener {
        void onAccountFound(List<AisAccount> accounts);
    }

    void findAccounts(
            FindAccountsData data,
            FindAccountsListener listener,
            OnErrorListener errorListener
    );

    interface FullRegisterListener {
        void onRegistered(Token token);
    }

    void fullRegister(
            RegisterTenantInfo info,
            FullRegisterListener listener,
            OnErrorListener errorListener
    );

    interface GetInstanceByLsListener {
        void onGetInstance(InstanceLs instance);
    }

    void getInstanceByLs(
            String ls,
            String idBrand,
            GetInstanceByLsListener listener,
            OnErrorListener errorListener
    );

    interface SetShortPasswordListener {
        void onSetPassword(Token token);
    }

    /**
     * setShortPassword and setShortEmail hand back a Token, whereas the callback of setNewPassword
     * carries nothing.
     */
    void setShortPassword(
            String password,
            SetShortPasswordListener listener,
            OnErrorListener errorListener
    );

    interface SetPasswordListener {
        void onSetPassword();
    }

    void setNewPassword(
            String password,
            SetPasswordListener listener,
            OnErrorListener errorListener
    );

    interface SetShortEmailListener {
        void onSetEmail(Token token);
    }

    void setShortEmail(
            String email,
            SetShortEmailListener listener,
            OnErrorListener errorListener
    );

    interface OnInstanceLoadListener {
        void onInstanceLoaded(String instanceURL);
    }

    interface InstancesByPhoneListener {
        void onInstanceReceived();
    }

    /**
     * This callback has no argument, while getInstancesByBrandName below passes the instance URL
     * string to its listener.
     */
    void getInstancesByPhone(
            String phone,
            InstancesByPhoneListener listener,
            OnErrorListener errorListener
    );

    interface InstancesByBrandNameListener {
        void onInstanceReceived(String instanceURL);
    }

    void getInstancesByBrandName(
            String brandName,
            String idBrand,
            InstancesByBrandNameListener listener,
            OnErrorListener errorListener
    );

    interface OnRegistrationSettingsListener {
        void onRegistrationSettingsLoaded(RegistrationSettings info);
    }

    /**
     * Takes ls before instance, while getRegistrationSettingsAccordingToBackendInstance takes
     * instance before ls; both are Strings, so the compiler will not catch arguments passed in the
     * other method's order.
     */
    void getRegistrationSettings(
            String ls,
            String instance,
            OnRegistrationSettingsListener listener,
            OnErrorListener errorListener
    );

    interface GetRegistrationSettings {
        void onGetRegistrationSettings(RegistrationSettings settings);
    }


    /**
     * This overload takes no lookup keys at all. It reports through GetRegistrationSettings, a
     * different callback type from OnRegistrationSettingsListener, although both carry a
     * RegistrationSettings.
     */
    void getRegistrationSettings(
            GetRegistrationSettings listener,
            OnErrorListener errorListener

    );

    void getRegistrationSettingsAccordingToBackendInstance(
            String instance,
            String ls,
            GetRegistrationSettings listener,
            OnErrorListener errorListener
    );

    interface OnRegistrationAddressesListener {
        void onRegistrationItemsLoaded(List<ConfigurationItem> items, boolean replace);
    }

    /**
     * page and limit pick the slice, search is passed along with them, and the listener gets the
     * items plus a replace flag, the same shape as the counter and user file listings.
     */
    void getRegistrationAddresses(
            String instance,
            String search,
            int page,
            int limit,
            OnRegistrationAddressesListener listener,
            OnErrorListener errorListener
    );

    interface OnRequestConnectListener {
        void onSendRequest();
    }

    /**
     * checkAvailableRouter, sendRequestConnection and sendNewRequestConnection all report through
     * OnRequestConnectListener, whose callback carries no data, so a shared listener cannot tell
     * which call finished.
     */
    void checkAvailableRouter(
            OnRequestConnectListener listener,
            OnErrorListener errorListener
    );

    void sendRequestConnection(
            RequestRegistrationData data,
            OnRequestConnectListener listener,
            OnErrorListener errorListener
    );

    void sendNewRequestConnection(
            RequestRegistrationData data,
            OnRequestConnectListener listener,
            OnErrorListener errorListener
    );

    void esiaAuth(
            String code,
            String instance,
            String redirectUri,
            OnEsiaAuthListener listener,
            OnErrorListener errorListener
    );

    interface GetTogglesListener {
        void onGetToggleListener(ResponseToggle responseToggle);
    }

    void loadToggleList(
            GetTogglesListener listener,
            OnErrorListener errorListener
    );
}
