/*
 * Declares the profile operations of the model layer: name, phone and email updates, cancelling an
 * unapproved email, verification, paged document listing, profile deletion, Esia binding and
 * unbinding, and loading and saving user info. It extends MVC.ModelOperations for OnErrorListener;
 * every method returns void and reports through a callback declared beside it.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Document;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.domain.models.user.DeviceAddress;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType;

public interface UserModelOperations extends MVC.ModelOperations {
    /**
     * A separate type from LoginModelOperations.ActionSuccessListener despite the same name and
     * method, so an object implementing one does not satisfy the other.
     */
    interface ActionSuccessListener {
        void onSuccessed();
    }

    void updateUserName(User user, ActionSuccessListener listener, OnErrorListener errorListener);

    void updatePhone(
            String phone,
            CodeConfirmationType type,
            ActionSuccessListener listener,
            OnErrorListener errorListener
    );

    void updateEmail(
            String email,
            ActionSuccessListener listener,
            OnErrorListener errorListener
    );

    void cancelUnapprovedEmail(
            User user,
            ActionSuccessListener listener,
            OnErrorListener errorListener
    );

    interface VerificationListener {
        void onVerificationChecked();
    }

    void autoVerification(
            VerificationData data,
            VerificationListener listener,
            OnErrorListener errorListener
    );
    interface UserFilesListener {
        void onUserFilesLoaded(List<Document> items, boolean replace);
    }

    /**
     * page and pageSize choose the slice; the listener receives the Document list together with a
     * replace flag.
     */
    void getUserFiles(
            int page,
            int pageSize,
            UserFilesListener listener,
            OnErrorListener errorListener
    );

    interface OnDeleteProfileListener {
        void onDeleteProfile();
    }

    void deleteProfile(
            OnDeleteProfileListener listener,
            OnErrorListener errorListener
    );

    /**
     * The public modifier is implied for interface members, so it changes nothing here or on
     * OnEsiaUnBindListener.
     */
    public interface OnEsiaBindListener {
        void onBindListener();
    }

    void bindEsia(
            String code,
            String instanceUrl,
            OnEsiaBindListener listener,
            OnErrorListener errorListener
    );

    public interface OnEsiaUnBindListener {
        void onUnbindListener();
    }

    void unbindEsia(
            OnEsiaUnBindListener listener,
            OnErrorListener errorListener
    );
    interface UserInfoListener {
        void onUserInfoLoaded(UserInfo info);
    }

    void getUserInfo(
            UserInfoListener listener,
            OnErrorListener errorListener
    );

    interface SaveInfoListener {
        void onInfoSaved(User user);
    }

    /**
     * Pairs a primitive long id with a DeviceAddress and returns a User through SaveInfoListener.
     */
    void saveUserInfo(
            long id,
            DeviceAddress deviceAddress,
            SaveInfoListener listener,
            OnErrorListener errorListener
    );
}
