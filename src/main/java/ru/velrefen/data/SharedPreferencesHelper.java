/*
 * Keeps the app's persisted settings in one private SharedPreferences file, read and written
 * through static methods that each fetch the file afresh through init(). Setters commit with
 * apply(), so later getters in the same process see the new value at once while the disk write
 * happens in the background. When a key is absent, each getter supplies its own fallback, such as
 * the first router endpoint from the build configuration or true for the permission-first flag.
 * Toggle flags are stored under names taken from toggle objects and enum values. List data is
 * stored as Gson JSON strings.
 */
package ru.velrefen.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.BuildConfig;
import ru.velrefen.domain.models.Toggle;
import ru.velrefen.domain.models.ToggleSubType;
import ru.velrefen.domain.models.ToggleType;
import ru.velrefen.domain.models.meters.Meter;

public final class SharedPreferencesHelper {

    private static final String APP_PREF = "VelrefenPreferences";
    private static final String PREF_ENDPOINT = "Endpoint";
    private static final String PREF_REGISTERED = "Registered";
    private static final String PREF_USER_PHONE = "UserPhone";
    private static final String PREF_AUTH_TOKEN = "AuthToken";
    private static final String PREF_TMP_AUTH_TOKEN = "TmpAuthToken";
    private static final String PREF_PIN_CODE = "PinCode";
    private static final String PREF_IS_CHAT_OPENED = "IsChatOpened";
    private static final String PREF_HIDE_ADDITIONAL_SERVICES = "hideAdditionalServices";
    private static final String PREF_REQUEST_PERMISSION_FIRST = "requestPermissionFirst";
    private static final String PREF_ENABLED_YANDEX_ANALYTICS = "enabledYandexAnalytics";
    private static final String PREF_ENABLED_AMPLITUDE_ANALYTICS = "enabledAmplitudeAnalytics";
    private static final String PREF_BASE_CONFIGURATION_ITEM_ID = "baseConfigurationItemId";
    public static final String PREF_METER_LIST_NEW_NAME = "meterListWithNewName";
    public static final String PREF_AVAILABLE_ROUTER = "availableRouter";

    /**
     * The private constructor prevents instances; every member is static.
     */
    private SharedPreferencesHelper() {
    }

    /**
     * Looks the preferences file up by name through the application context on every call.
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences init() {
        return App.getContext().getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }

    static void setEndpoint(String endpoint) {
        init().edit()
                .putString(PREF_ENDPOINT, endpoint)
                .apply();
    }

    static String getEndpoint() {
        // Until setEndpoint has been called, the first entry of the build-time ROUTER_ENDPOINT
        // array is returned.
        return init().getString(PREF_ENDPOINT, BuildConfig.ROUTER_ENDPOINT[0]);
    }

    /**
     * Phone, token and the registered flag go into one editor, so they are applied together.
     */
    static void setRegistered(String phone, String token) {
        init().edit()
                .putString(PREF_USER_PHONE, phone)
                .putString(PREF_AUTH_TOKEN, token)
                .putBoolean(PREF_REGISTERED, true)
                .apply();
    }

    /**
     * Replaces the token and also marks the user as registered, leaving the stored phone as it
     * was.
     */
    static void setAuthToken(String token) {
        init().edit()
                .putString(PREF_AUTH_TOKEN, token)
                .putBoolean(PREF_REGISTERED, true)
                .apply();
    }

    static void setTmpAuthToken(String token) {
        init().edit()
                .putString(PREF_TMP_AUTH_TOKEN, token)
                .apply();
    }

    static void setPinCode(String pinCode) {
        init().edit()
                .putString(PREF_PIN_CODE, pinCode)
                .apply();
    }

    static String getPinCode() {
        return init().getString(PREF_PIN_CODE, null);
    }

    static String getAuthToken() {
        return init().getString(PREF_AUTH_TOKEN, null);
    }

    static String getTmpAuthToken() {
        return init().getString(PREF_TMP_AUTH_TOKEN, null);
    }

    static boolean getIsChatOpened() {
        return init().getBoolean(PREF_IS_CHAT_OPENED, false);
    }

    static void setIsChatOpened(boolean isChatOpened) {
        init().edit()
                .putBoolean(PREF_IS_CHAT_OPENED, isChatOpened)
                .apply();
    }

    /**
     * Clears every key in a separate preferences file identified by the literal name below.
     * APP_PREF is left untouched.
     */
    static void resetMfmsData() {
        App.getContext()
                .getSharedPreferences("com.pushserver.android.PreferencesStore", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    static String getUserPhone() {
        return init().getString(PREF_USER_PHONE, null);
    }

    static boolean isRegistered() {
        return init().getBoolean(PREF_REGISTERED, false);
    }

    static boolean getIsHideAdditionalServices() {
        return init().getBoolean(PREF_HIDE_ADDITIONAL_SERVICES, false);
    }

    static void setHideAdditionalServices() {
        init().edit()
                .putBoolean(PREF_HIDE_ADDITIONAL_SERVICES, true)
                .apply();
    }

    /**
     * Wipes both files, the separate store first and then every key of APP_PREF, including token,
     * PIN, toggles and endpoint. Getters afterwards return their defaults.
     */
    static void clear() {
        resetMfmsData();
        init().edit().clear().apply();
    }

    static void setPrefRequestPermissionFirst(boolean flag) {
        init().edit().putBoolean(PREF_REQUEST_PERMISSION_FIRST, flag).apply();
    }

    /**
     * Defaults to true when the flag was never written, and the result is boxed to Boolean.
     */
    static Boolean getPrefRequestPermissionFirst() {
        return init().getBoolean(PREF_REQUEST_PERMISSION_FIRST, true);
    }

    /**
     * Stores the parent toggle under its name, then each sub-item under its own name as parent AND
     * item. A disabled parent therefore forces every item off: parent false with item true stores
     * false for the item. Each put is applied through its own editor.
     */
    static void saveToggle(Toggle toggle) {
        init().edit()
                .putBoolean(toggle.getName(), toggle.getEnabled())
                .apply();
        // A null sub-list stores only the parent flag.
        if (toggle.getToggles() != null) {
            for (Toggle.Item item : toggle.getToggles()) {
                init().edit()
                        .putBoolean(item.getName(), toggle.getEnabled() && item.getEnabled())
                        .apply();
            }
        }
    }

    public static boolean getToggleEnabled(ToggleType toggleType) {
        boolean def;
        // Only ANALYTICS counts as enabled before anything was saved; every other type defaults to
        // off.
        switch (toggleType) {
            case ANALYTICS:
                def = true;
                break;
            default:
                def = false;
                break;
        }
        return init().getBoolean(toggleType.getToggleName(), def);
    }

    public static boolean getToggleItemEnabled(ToggleSubType toggleSubType) {
        boolean def;
        // BIOMETRY and AMPLITUDE default to on when no value is saved; other sub-types default to
        // off.
        switch (toggleSubType) {
            case BIOMETRY:
            case AMPLITUDE:
                def = true;
                break;
            default:
                def = false;
                break;
        }
        return init().getBoolean(toggleSubType.getToggleName(), def);
    }

    static String getUserBaseConfigurationItemId() {
        return init().getString(PREF_BASE_CONFIGURATION_ITEM_ID, null);
    }

    static void saveUserBaseConfigurationItemId(String baseConfigurationItemId) {
        init().edit()
                .putString(PREF_BASE_CONFIGURATION_ITEM_ID, baseConfigurationItemId)
                .apply();
    }

    /**
     * Reads the JSON that setList writes under PREF_METER_LIST_NEW_NAME and returns a fresh list.
     * With no stored value the result is an empty list rather than null.
     */
    public static List<Meter> getMeterNewNameList() {
        List<Meter> list = new ArrayList<>();
        String meterListJSON = init().getString(PREF_METER_LIST_NEW_NAME, null);
        if (meterListJSON != null) {
            // The anonymous TypeToken subclass keeps the generic List<Meter> type, so Gson builds
            // Meter objects instead of generic maps.
            Type type = new TypeToken<List<Meter>>() {
            }.getType();
            list.addAll(new Gson().fromJson(meterListJSON, type));
        }
        return list;
    }

    /**
     * Serialises any list to JSON with Gson and stores it as a string under the given key. Reading
     * it back needs a matching TypeToken, as in getMeterNewNameList.
     */
    public static <T> void setList(String key, List<T> list) {
        String json = new Gson().toJson(list);
        set(key, json);
    }

    private static void set(String key, String value) {
        init().edit()
                .putString(key, value)
                .apply();
    }

    static void setAvailableRouter(boolean flag) {
        init().edit().putBoolean(PREF_AVAILABLE_ROUTER, flag).apply();
    }

    static boolean getAvailableRouter() {
        // The router is treated as available when the flag was never set.
        return init().getBoolean(PREF_AVAILABLE_ROUTER, true);
    }
}
