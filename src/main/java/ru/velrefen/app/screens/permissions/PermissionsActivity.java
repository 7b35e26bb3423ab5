/*
 * Screen that explains why permissions are needed, asks for them and reports the outcome as a
 * result code. Callers start it through startActivityForResult, which packs the permission names
 * and an optional text resource; onCreate rejects any other start. onResume finishes with the
 * granted code whenever every permission is held, and otherwise asks once by itself. After that
 * the buttons take over, and cancel or back finish with the denied code.
 */
package ru.velrefen.app.screens.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ru.velrefen.R;
import ru.velrefen.utils.ExtensionsKt;

/**
 * Explains why permissions are needed and asks for them. The caller gets
 * {@link #PERMISSIONS_GRANTED} as the result code once every permission is granted, and
 * {@link #PERMISSIONS_DENIED} when the user leaves without granting them.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Custom result codes; a caller compares with these rather than RESULT_OK, and may still get
     * RESULT_CANCELED if the activity ends without setResult.
     */
    public static final int PERMISSIONS_GRANTED = 10;
    public static final int PERMISSIONS_DENIED = 11;

    private static final String EXTRA_PERMISSIONS = "PermissionsActivity.EXTRA_PERMISSIONS";
    private static final String EXTRA_TEXT = "PermissionsActivity.EXTRA_TEXT";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private PermissionsChecker checker;
    /**
     * Set on the first automatic request so that onResume, which runs again after the system
     * dialog closes, does not ask in a loop.
     */
    private boolean requestAsked;

    public static void startActivityForResult(Activity activity, int requestCode, @StringRes int text, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_TEXT, text);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission extra there is nothing to ask for, so a start that bypassed
        // startActivityForResult fails at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity needs to be started with startActivityForResult");
        }
        setContentView(R.layout.activity_permissions);
        checker = new PermissionsChecker(this);
        int text = getIntent().getIntExtra(EXTRA_TEXT, 0);
        if (text != 0) {
            ((TextView) findViewById(R.id.permissions_text)).setText(text);
        }
        findViewById(R.id.permissions_allow_button).setOnClickListener(v -> requestPermissions(getPermissions()));
        findViewById(R.id.permissions_settings_button).setOnClickListener(v -> ExtensionsKt.goToSettings(this));
        findViewById(R.id.permissions_cancel_button).setOnClickListener(v -> allPermissionsDenied());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the way back from the system settings screen.
        if (!checker.permissionsDenied(getPermissions())) {
            allPermissionsGranted();
        } else if (!requestAsked) {
            requestAsked = true;
            requestPermissions(getPermissions());
        }
    }

    private String[] getPermissions() {
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A null array becomes empty, so the checker finds nothing denied and onResume finishes
        // with the granted code.
        return permissions == null ? new String[0] : permissions;
    }

    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal does nothing here: the screen stays open, so the denied code comes only from
        // cancel or back.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        }
    }

    @Override
    public void onBackPressed() {
        allPermissionsDenied();
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result counts as not granted; for example, {GRANTED, DENIED} returns false at
        // the second entry.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    private void allPermissionsDenied() {
        setResult(PERMISSIONS_DENIED);
        finish();
    }
}
