package ru.velrefen.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import ru.velrefen.BuildConfig;

/**
 * Facts about the device and the installed app, as sent in the User-Agent and App-Version
 * headers and in reviews.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppId() {
        return BuildConfig.APPLICATION_ID;
    }

    /**
     * The installed version name; the build's own when the package cannot be looked up.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : BuildConfig.VERSION_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * Opens the system screen of this app's details, where its permissions are granted.
     */
    public static void openPermissionsScreen(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
