package ru.velrefen.app.widgets;

/**
 * Bottom navigation sections of the main screen. Ordinals travel in intents and push bundles
 * ("MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA"), so the order must not change.
 */
public enum NavigationSections {
    DASHBOARD,
    BILLS,
    COUNTERS,
    SERVICES,
    ADVERTS
}
