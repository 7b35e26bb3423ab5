/*
 * Reads per-build settings from Android resources through the application context. Every method
 * looks its value up again on each call and keeps nothing. The class is package-private, and
 * LocalRepository exposes these values to the rest of the app.
 */
package ru.velrefen.data;

import ru.velrefen.App;
import ru.velrefen.R;

class BuildConfigHelper {
    /**
     * Each boolean getter returns the bool resource named in its call, so the value can differ per
     * build without code changes.
     */
    static boolean isShowPlanDateDoneRequest() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_PLAN_DATE_DONE_REQUEST);
    }

    static boolean isShowServiceSmallCategory() {
        return App.getContext().getResources().getBoolean(R.bool.IS_SHOW_SERVICE_SMALL_CATEGORY);
    }

    static boolean isShowPriceService() {
        return App.getContext().getResources().getBoolean(R.bool.IS_SHOW_PRICE_SERVICE);
    }

    static boolean isShowAddressInRequest() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_ADDRESS_IN_REQUEST);
    }

    static boolean isShowMessageNotDebt() {
        return App.getContext().getResources().getBoolean(R.bool.IS_SHOW_MESSAGE_NOT_DEBT);
    }

    static boolean isShowPhotoInRequest() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_PHOTO_IN_REQUEST);
    }

    static boolean isShowCommentInRequest() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_COMMENT_IN_REQUEST);
    }

    static boolean isShowSubjectInRequest() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_SUBJECT_IN_REQUEST);
    }

    static boolean isHcsRepairPaymentsAvailable() {
        return App.getContext().getResources().getBoolean(R.bool.HCS_REPAIR_PAYMENTS_AVAILABLE);
    }

    static boolean isRequestKppAddTransportEnabled() {
        return App.getContext().getResources().getBoolean(R.bool.REQUEST_KPP_ADD_TRANSPORT_ENABLED);
    }

    static boolean isUseServerServiceColor() {
        return App.getContext().getResources().getBoolean(R.bool.USE_SERVER_SERVICE_COLOR);
    }

    static boolean isPoweredByVisible() {
        // The flag is true only when the splash setting equals the integer resource view_visible,
        // so any other integer counts as not visible.
        return App.getContext().getResources().getInteger(R.integer.SPLASH_POWERED_BY_VISIBILITY)
                == App.getContext().getResources().getInteger(R.integer.view_visible);
    }

    static boolean isUseRoundTransformation() {
        return App.getContext().getResources().getBoolean(R.bool.USE_ROUND_TRANSFORMATION);
    }

    static boolean isShowScanQrButtonOnStart() {
        // The method name and the resource name differ, but the value comes from the resource
        // shown here.
        return App.getContext().getResources().getBoolean(R.bool.SHOW_SCAN_QR_FROM_DEMO);
    }

    static boolean isShowRateAppButton() {
        return App.getContext().getResources().getBoolean(R.bool.SHOW_RATE_APP_BUTTON);
    }

    static String getPolicyUrl() {
        // Returns the POLICY_URL string resource as it stands.
        return App.getContext().getResources().getString(R.string.POLICY_URL);
    }

    static boolean isEditProfileAvailable() {
        return App.getContext().getResources().getBoolean(R.bool.IS_EDIT_PROFILE_AVAILABLE);
    }

    static boolean checkMeterNewWithLastValue() {
        // Unlike the other getters, this one has no "is" prefix, but it reads a bool resource in
        // the same way.
        return App.getContext().getResources().getBoolean(R.bool.PROP_METER_CHECK_NEW_WITH_LAST_VALUE);
    }
}
