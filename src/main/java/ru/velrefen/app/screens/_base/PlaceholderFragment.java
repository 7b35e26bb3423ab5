package ru.velrefen.app.screens._base;

/**
 * Base of the screens shown inside the main activity, either as a bottom section or pushed on
 * top of one through {@link NavigationFragmentScreen}.
 */
public abstract class PlaceholderFragment extends AppFragment {

    /**
     * Screens the main activity pushes on demand. Ordinals travel in intents and push bundles
     * ("MainActivity.SCREEN_NAVIGATION_EXTRA"), so the order must not change.
     */
    public enum NavigationFragmentScreen {
        FRAGMENT_PROFILE,
        FRAGMENT_REQUEST_INFO,
        FRAGMENT_REQUEST_PAYMENTS,
        FRAGMENT_SET_REQUEST_REVIEW,
        FRAGMENT_SERVICES_SEARCH,
        FRAGMENT_SPECIFIED_SERVICE,
        FRAGMENT_SUBCATEGORY_LIST,
        FRAGMENT_METER_HISTORY,
        FRAGMENT_METER_CHANGE_NAME,
        FRAGMENT_METER_INPUT_NEW_VALUE
    }
}
