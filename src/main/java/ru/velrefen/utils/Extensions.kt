/*
 * Gathers extension helpers for tab badges, turning a date into epoch seconds, runtime permission
 * checks and requests, opening the app's settings page, reading a content URI into bytes, MIME
 * lookup, px/dp conversion and advancing registration progress. The permission helpers share
 * PermissionsChecker and a one-time flag in LocalRepository. The first call to
 * requestPermissionList always asks the system and clears that flag, and later calls take a branch
 * chosen by API level.
 */
package ru.velrefen.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.MimeTypeMap

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.tabs.TabLayout

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import ru.velrefen.R
import ru.velrefen.app.screens.permissions.PermissionsActivity
import ru.velrefen.app.screens.permissions.PermissionsChecker
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.progress.RegistrationProgress

/**
 * getOrCreateBadge reuses an existing badge, so repeated calls only restyle it to the top-end
 * corner with the alert colour.
 */
fun TabLayout.Tab.showBadge() {
    val badge = getOrCreateBadge()

    with(badge) {
        badgeGravity = BadgeDrawable.TOP_END
        backgroundColor = ContextCompat.getColor(view.context, R.color.alert_main)
    }
}

/**
 * Parses "day.month.year" in the default time zone at midnight; a null parse result yields "0".
 * SimpleDateFormat is lenient by default, so out-of-range days or months roll over instead of
 * failing.
 */
fun formatDatestamp(day: Int, month: Int, year: Int): String {
    val parser = SimpleDateFormat("dd.MM.yyyy")
    return TimeUnit.MILLISECONDS.toSeconds(parser.parse("${day}.${month}.${year}")?.time ?: 0).toString()
}

//Проверка разрешений
fun Context.haveStoragePermission(requestPermissions: Array<String>): Boolean {
    // True only when PermissionsChecker reports none of the given permissions as denied.
    return !PermissionsChecker(this).permissionsDenied(requestPermissions)
}

//запрашивает разрешения из списка и проверяет, выданы ли они
fun Activity.requestPermissionList(permissions: Array<String>, code: Int): Boolean {
    // Stays true through the first-request branch, so the first call always returns true.
    var needToShowExplanation = true

    if (LocalRepository.getInstance().prefRequestPermissionFirst) {
        ActivityCompat.requestPermissions(this, permissions, code)
        LocalRepository.getInstance().prefRequestPermissionFirst = false
        PermissionsChecker(this).permissionsDenied(permissions)
    } else if (ContextCompat.checkSelfPermission(this, permissions.toString()) != PackageManager.PERMISSION_GRANTED) {
        // On API N and below, requests only if something is denied, then returns whether
        // everything is granted as checked right after the request call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (PermissionsChecker(this).permissionsDenied(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, code)
            }
            return !PermissionsChecker(this).permissionsDenied(permissions)

        } else {
            // Requests when no rationale is due and reports whether all permissions are granted;
            // when a rationale is due it returns false without requesting.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions.toString())) {
                ActivityCompat.requestPermissions(this, permissions, code)
                needToShowExplanation = !PermissionsChecker(this).permissionsDenied(permissions)
            } else {
                needToShowExplanation = false
            }
        }
    }
    return needToShowExplanation
}

/**
 * Opens this package's app-details settings screen; NEW_TASK lets it start from a non-Activity
 * Context.
 */
fun Context.goToSettings() {
    val uri: Uri = Uri.parse("package:$packageName")
    val intent: Intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            uri
    )
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * The result comes back through onActivityResult with requestCode, 1200 unless given.
 */
fun Activity.showNoAccess(permissions: Array<String>, requestCode: Int = 1200) {
    PermissionsActivity.startActivityForResult(
            this,
            requestCode,
            R.string.permissions_string_camera_and_storage_help_text,
            permissions
    )
}
//Проверка разрешений /end
@Throws(IOException::class)
fun getBytesFromUri(context: Context, uri: Uri): ByteArray? {
    var bytesResult: ByteArray?

    val byteBuffer = ByteArrayOutputStream()
    val bufferSize = 1024
    val buffer = ByteArray(bufferSize)
    var len = 0

    // Copies the stream in 1024-byte chunks. A null stream from the resolver gives an empty array,
    // and any exception gives null after printing its stack trace.
    try {
        context.getContentResolver().openInputStream(uri)?.use { inputStream ->
            while (inputStream.read(buffer).also {
                len = it
            } != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        }
        // end of while
        bytesResult = byteBuffer.toByteArray()
    } catch (ex: Exception) {
        bytesResult = null
        ex.printStackTrace()
    }
    return bytesResult
}

/**
 * Null when the string's extension maps to no known MIME type.
 */
fun String.getMimeType(): String? {
    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(this)
    var type: String? = null
    if (fileExtension != null) {
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
    }
    return type
}

/**
 * Both conversions use the system display density and truncate: at density 2.75, 10.px is 27 and
 * 100.dp is 36.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Adds one to current with no upper bound check.
 */
fun RegistrationProgress.up() {
    current += 1
}
