package ru.velrefen.app.screens.main;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.user.UserInfo;

/**
 * Controller of the main screen: badge counters and the device push address.
 */
interface MainControllerOperations<V extends MainViewOperations> extends MVC.ControllerOperations<V> {

    /**
     * Saves the device's push token as the user's device address when it changed.
     */
    void sendDeviceAddress(String address);

    void refreshBadges();

    void refreshRequestsBadge();

    boolean isMoe();

    /**
     * User info loaded by {@link #sendDeviceAddress(String)}; null until then.
     */
    UserInfo getUserInfo();
}
