/*
 * Static helpers that open screens. External pages open through ACTION_VIEW intents, and a missing
 * handling app is quietly ignored. System-service info is passed to MainActivity. For a service,
 * the helper builds an intent that opens either its info screen or the request form straight away,
 * based on the service type and its description flags.
 */
package ru.velrefen.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.requests.new_kpp_request.NewKppRequestActivity;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.requests.new_request.NewRequestToolbarActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

public class ScreensHelper {

    public static final String TAG = "ScreensHelper";

    /**
     * The argument is parsed as the whole URI, so callers must pass a full store or web link and
     * not a bare package name.
     */
    public static void openGooglePlayPage(Activity activity, String appPackageName) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appPackageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url.trim();
        String urlFinal = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            urlFinal = "http://" + url;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlFinal));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {

        }
    }

    /**
     * Does nothing for an empty type or a null activity; otherwise the activity handles the
     * navigation.
     */
    public static void openSystemServiceInfoScreen(String systemServiceType, MainActivity activity, String title) {
        if (TextUtils.isEmpty(systemServiceType)) {
            return;
        }
        if (activity == null) {
            return;
        }
        activity.openSystemServiceInfoScreen(systemServiceType, title);
    }

    public static Intent getServiceInfoIntent(Context context, Service service, ConfigurationItem address, String launchSource) {
        Intent intent;
        // isKpp services show the info screen only when they have a description, and other
        // services only when they have an important one; otherwise the request form opens
        // directly. The service must be non-null.
        if (service.isKpp()) {
            intent = new Intent(context, service.hasDescription() ? ServiceInfoActivity.class : NewKppRequestActivity.class);
        } else {
            intent = new Intent(context, service.hasImportantDescription() ? ServiceInfoActivity.class : NewRequestToolbarActivity.class);
        }
        // The same extras go to every target, so the info screen and both request screens can read
        // the service id and address by the same keys.
        intent.putExtra("startSource", launchSource);
        intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, service.getId());
        intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, address);
        return intent;
    }

}
