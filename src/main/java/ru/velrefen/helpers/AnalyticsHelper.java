package ru.velrefen.helpers;

import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.ToggleType;
import ru.velrefen.helpers.analytics.AppEvent;

import timber.log.Timber;

/**
 * Records screen views and user actions in the log, tagged with the instance endpoint they
 * happened on. Nothing is recorded while the server toggle ANALYTICS is off.
 */
public final class AnalyticsHelper {

    private static final String TAG = "Analytics";
    private static String endpoint;

    private AnalyticsHelper() {
    }

    public static void setEndpoint(String endpoint) {
        AnalyticsHelper.endpoint = endpoint;
    }

    public static void sendScreenEvent(String screenName) {
        record("screen: " + screenName);
    }

    public static void sendEvent(String category, String action) {
        record("event: " + category + " / " + action);
    }

    public static void sendEvent(String category, String action, String label) {
        record("event: " + category + " / " + action + " / " + label);
    }

    public static void trackEvent(AppEvent event) {
        record("app event: " + event.getName() + " " + event.getParams());
    }

    private static void record(String message) {
        if (LocalRepository.getInstance().getToggleEnabled(ToggleType.ANALYTICS)) {
            Timber.tag(TAG).i("%s [%s]", message, endpoint);
        }
    }
}
