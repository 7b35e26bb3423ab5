package ru.velrefen.app.screens.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether runtime permissions are still missing.
 */
public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True when at least one of the permissions is not granted.
     */
    public boolean permissionsDenied(String[] permissions) {
        for (String permission : permissions) {
            if (permissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean permissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
