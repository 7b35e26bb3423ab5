/*
 * Main-screen controller that, when a view is attached, asks the notifications model for the debts
 * and requests badge counters and hands each result to the view only while it is still attached.
 * It also keeps the user's push device address in sync: the user is loaded once and cached, and a
 * save is sent only when the given address differs from the stored one. Errors from every model
 * call go to handleError.
 */
package ru.velrefen.app.screens.main;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.NotificationsModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.NotificationsModelOperations;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.user.DeviceAddress;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.domain.models.user.UserInfo;

class MainController<V extends MainViewOperations> extends BaseController<V> implements MainControllerOperations<V> {

    /**
     * Null until the first successful getUserInfo load in sendDeviceAddress;
     * checkPushAddressChanged and updatePushAddress read it without a null check, so they must run
     * only after it is set.
     */
    private User cachedUser = null;
    /**
     * Filled only by the load in sendDeviceAddress, so getUserInfo returns null until that load
     * succeeds.
     */
    private UserInfo userInfo = null;

    private final NotificationsModelOperations notificationsModel;
    private final UserModelOperations userModel;

    MainController() {
        notificationsModel = new NotificationsModel();
        userModel = new UserModel();
    }

    @Override
    public void onTakeView(V view, boolean init) {
        super.onTakeView(view, init);
        refreshBadges();
        refreshRequestsBadge();
    }

    @Override
    public void sendDeviceAddress(String address) {
        // While no user is cached, each call starts its own load; the address check runs inside
        // the success callback so that it sees the loaded user.
        if (cachedUser == null) {
            // need load it and save
            userModel.getUserInfo(userInfo -> {
                cachedUser = userInfo.getUser();
                this.userInfo = userInfo;
                checkPushAddressChanged(address);
            }, res -> handleError(res, true, null));
        }else {
            checkPushAddressChanged(address);
        }
    }

    private void checkPushAddressChanged(String address) {
        // A save is needed when no address is stored or the stored one differs; an equal address
        // sends nothing.
        if ((cachedUser.getDeviceAddress() == null) || (!address.equals(cachedUser.getDeviceAddress().getDeviceAddress()))) {
            // need saving
            updatePushAddress(address);
        }
    }

    private void updatePushAddress(String address) {
        DeviceAddress deviceAddress = new DeviceAddress(address, "ANDROID");
        // The cached user gets the new address only after the save succeeds, so a later call with
        // the same address is skipped; a failed save leaves it unchanged and the next call tries
        // again.
        userModel.saveUserInfo(cachedUser.getId(), deviceAddress, user -> cachedUser.setDeviceAddress(deviceAddress),
                res -> handleError(res, true, null));
    }

    @Override
    public void refreshBadges() {
        notificationsModel.getDebtsCounters(debtsNotification -> {
            // The counters may arrive after the view was detached, in which case they are dropped.
            if (isViewAttached()) {
                getView().onDebtsNotificationsLoaded(debtsNotification);
            }
        }, res -> handleError(res, true, null));
    }

    @Override
    public void refreshRequestsBadge() {
        notificationsModel.getRequestsNotifications(requestsNotification -> {
            if (isViewAttached()) {
                getView().onRequestsNotificationsLoaded(requestsNotification);
            }
        }, res -> handleError(res, true, null));
    }

    @Override
    public boolean isMoe() {
        return LocalRepository.getInstance().isMoe();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
