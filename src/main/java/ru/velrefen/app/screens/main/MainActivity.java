/*
 * Hosts the section roots and the pushed screens in one container, R.id.main_container. Section
 * roots replace its content without a back-stack entry, while pushed screens and the requests list
 * are added with one. Back therefore first pops pushed screens, then returns to the dashboard,
 * then finishes. currentSection and the checked bottom item move together through checkBottomItem,
 * guarded by selectingFromCode. A fragment lifecycle callback retitles the toolbar whenever a
 * top-level screen's view appears. MainController loads the badges and user info and answers
 * through the MainViewOperations callbacks.
 */
package ru.velrefen.app.screens.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens._base.PlaceholderFragment.NavigationFragmentScreen;
import ru.velrefen.app.screens.adverts.details.AdvertDetailsActivity;
import ru.velrefen.app.screens.adverts.list.AdvertsListFragment;
import ru.velrefen.app.screens.bills.BillsTabFragment;
import ru.velrefen.app.screens.dashboard.DashboardFragment;
import ru.velrefen.app.screens.documents.DocumentsListActivity;
import ru.velrefen.app.screens.invoice.request.RequestInvoicesFragment;
import ru.velrefen.app.screens.meters.changename.MeterChangeNameFragment;
import ru.velrefen.app.screens.meters.history.MeterHistoryFragment;
import ru.velrefen.app.screens.meters.input.MeterInputFragment;
import ru.velrefen.app.screens.meters.list.MeterListFragment;
import ru.velrefen.app.screens.payment.bottom.PaymentBottomFragment;
import ru.velrefen.app.screens.profile.ProfileFragment;
import ru.velrefen.app.screens.requests.details.RequestDetailsFragment;
import ru.velrefen.app.screens.requests.details.info.RequestInfoFragment;
import ru.velrefen.app.screens.requests.details.review.SetRequestReviewFragment;
import ru.velrefen.app.screens.requests.list.RequestsTabFragment;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.screens.services.list.ServicesFragment;
import ru.velrefen.app.screens.services.list.SpecifiedServiceFragment;
import ru.velrefen.app.screens.services.search.ServiceSearchFragment;
import ru.velrefen.app.screens.services.subcategory.SubcategoryListFragment;
import ru.velrefen.app.widgets.NavigationSections;
import ru.velrefen.domain.models.Debts;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.RequestsNotification;
import ru.velrefen.domain.models.user.UserInfo;

/**
 * Main screen: the bottom sections (dashboard, bills, meters, services, news), the screens pushed
 * over them ({@link NavigationFragmentScreen}), the toolbar of the shown screen and the badge
 * counters. Opened with a navigation bundle (from a push or a deep link) it goes to the section,
 * tab and entity the bundle names.
 */
@AndroidEntryPoint(AppActivity.class)
public class MainActivity extends Hilt_MainActivity implements MainViewOperations {

    /**
     * Keys of the navigation bundle. The section and the screen are enum ordinals, the tab is a
     * section-specific value and the entity id is a long. navigate falls back to the dashboard for
     * a missing or out-of-range section.
     */
    public static final String BOTTOM_SECTION_NAVIGATION_EXTRA = "MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA";
    public static final String TAB_NAVIGATION_EXTRA = "MainActivity.TAB_NAVIGATION_EXTRA";
    public static final String INNER_SECTION_NAVIGATION_EXTRA = "MainActivity.INNER_SECTION_NAVIGATION_EXTRA";
    /**
     * Ordinal of NavigationFragmentScreen; navigate ignores values outside the enum.
     */
    public static final String SCREEN_NAVIGATION_EXTRA = "MainActivity.SCREEN_NAVIGATION_EXTRA";
    /**
     * Long id of the entity to show: the request for the request screen, or the value handed to
     * the meters list in that section.
     */
    public static final String ENTITY_ID_TO_OPEN_EXTRA = "MainActivity.ENTITY_ID_TO_OPEN_EXTRA";
    public static final String OPEN_FROM_PUSH_EXTRA = "MainActivity.OPEN_FROM_PUSH_EXTRA";
    /**
     * Extra under which the intents built here carry the navigation bundle.
     */
    public static final String NAVIGATION_BUNDLE_EXTRA = "MainActivity.NAVIGATION_BUNDLE_EXTRA";
    public static final String EXTRA_FOCUSED_SERVICE_ID = "MainActivity.EXTRA_FOCUSED_SERVICE_ID";
    public static final String EXTRA_FOCUSED_ADDRESS_ID = "MainActivity.EXTRA_FOCUSED_ADDRESS_ID";

    /**
     * Values of TAB_NAVIGATION_EXTRA in the dashboard section: a news item, the comments of a news
     * item, the documents.
     */
    private static final int DASHBOARD_TAB_NEWS = 232;
    private static final int DASHBOARD_TAB_NEWS_COMMENTS = 235;
    private static final int DASHBOARD_TAB_NEW_DOCUMENT = 547;

    /**
     * Saved-state key holding the ordinal of currentSection.
     */
    private static final String STATE_SECTION = "MainActivity.STATE_SECTION";
    /**
     * Tag of a section root; updateToolbar uses it to fall back to the bottom item's title.
     */
    private static final String SECTION_TAG = "MainActivity.SECTION";

    private MainControllerOperations<MainViewOperations> controller;
    /**
     * Count last loaded by the controller; onPrepareOptionsMenu puts it into the requests menu
     * title.
     */
    private int requestsNotificationsCount;
    private BottomNavigationView bottomNavigation;
    /**
     * Custom toolbar view made in setupActionBar; it stays null when the activity has no action
     * bar.
     */
    private View mainIcon;
    /**
     * Section whose root sits at the bottom of the container; it is null until the first
     * openSection or a restore.
     */
    private NavigationSections currentSection;
    /**
     * Set while the bottom navigation is checked from code, so that its listener does not open the
     * section a second time.
     */
    private boolean selectingFromCode;

    /**
     * Clears the task so the main screen is its only activity; with no bundle it opens on the
     * dashboard.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen as the only screen of the task; a non-empty bundle says where to go.
     */
    public static void openWithoutAnimation(Context context, @Nullable Bundle navigationBundle) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (navigationBundle != null) {
            intent.putExtra(NAVIGATION_BUNDLE_EXTRA, navigationBundle);
        }
        context.startActivity(intent);
    }

    /**
     * Intent that brings the existing main screen to the front on the given section.
     */
    public static Intent getOpenNavigationScreenIntent(NavigationSections section, Context context) {
        Bundle bundle = new Bundle();
        // Stored as the enum ordinal, so the sender and navigate must share the same
        // NavigationSections order.
        bundle.putInt(BOTTOM_SECTION_NAVIGATION_EXTRA, section.ordinal());
        return getNavigationIntent(bundle, context);
    }

    /**
     * Intent that brings the existing main screen to the front with the request's details shown.
     */
    public static Intent getRequestOpenIntent(long requestId, Context context) {
        // No section is put, so navigate opens the dashboard and pushes the request details over
        // it. Example: id 42 becomes ARG_REQUEST_ID 42 in the screen's arguments.
        Bundle bundle = new Bundle();
        bundle.putInt(SCREEN_NAVIGATION_EXTRA, NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal());
        bundle.putLong(ENTITY_ID_TO_OPEN_EXTRA, requestId);
        return getNavigationIntent(bundle, context);
    }

    public static Intent getRequestOpenIntent(int requestId, Context context) {
        // Widened to long, because navigate reads the id with getLong, which would not find an int
        // stored under that key.
        return getRequestOpenIntent((long) requestId, context);
    }

    private static Intent getNavigationIntent(Bundle navigationBundle, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings a running main screen to the front and hands the intent
        // to onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(NAVIGATION_BUNDLE_EXTRA, navigationBundle);
        return intent;
    }

    /**
     * Reloads the debt badge when the fragment is shown in the main screen.
     */
    public static void refreshBadges(Fragment fragment) {
        // Does nothing for a fragment hosted elsewhere or after onDestroy has dropped the
        // controller.
        if (fragment.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity.controller != null) {
                activity.controller.refreshBadges();
            }
        }
    }

    /**
     * Reloads the requests badge when the fragment is shown in the main screen.
     */
    public static void refreshRequestsBadge(Fragment fragment) {
        if (fragment.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity.controller != null) {
                activity.controller.refreshRequestsBadge();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set up before any fragment callback can update it.
        setupActionBar();
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            // Both listeners ignore changes made by checkBottomItem. A user reselecting the
            // current item still goes through selectSection, which reopens the root when screens
            // are pushed over it.
            if (!selectingFromCode) {
                selectSection(sectionOfMenuItem(item.getItemId()));
            }
            // Returning true lets the item show as checked.
            return true;
        });
        bottomNavigation.setOnItemReselectedListener(item -> {
            if (!selectingFromCode) {
                selectSection(sectionOfMenuItem(item.getItemId()));
            }
        });

        // Registered with recursion off, so only fragments of this manager reach the callback;
        // isShownScreen narrows them further to top-level screens.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (isShownScreen(f)) {
                    updateToolbar((AppFragment) f);
                }
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // A screen may hide the toolbar for its own one; the next screen gets it back.
                if (isShownScreen(f)) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.show();
                    }
                }
            }
        }, false);

        // Built anew on each creation and released in onDestroy.
        controller = new MainController<>();
        controller.onTakeView(this, savedInstanceState != null);
        sendDeviceAddress();

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SECTION)) {
            // The fragment manager restores the shown screens itself.
            currentSection = NavigationSections.values()[savedInstanceState.getInt(STATE_SECTION)];
            // Only the bottom item is checked again; openSection is not called, so the restored
            // fragments are not replaced.
            checkBottomItem(currentSection);
        } else {
            // With no bundle, navigate treats the input as empty and opens the dashboard.
            navigate(getIntent().getBundleExtra(NAVIGATION_BUNDLE_EXTRA));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later reads of getIntent see the new extras.
        setIntent(intent);
        Bundle navigationBundle = intent.getBundleExtra(NAVIGATION_BUNDLE_EXTRA);
        // An intent without a bundle only brings the screen forward and leaves what is shown.
        if (navigationBundle != null) {
            navigate(navigationBundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are reloaded on every return to the screen.
        if (controller != null && controller.isViewAttached()) {
            controller.refreshBadges();
            controller.refreshRequestsBadge();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first section opens, and onCreate then navigates from the
        // intent again.
        if (currentSection != null) {
            outState.putInt(STATE_SECTION, currentSection.ordinal());
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the static refresh helpers check for this null.
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
        super.onDestroy();
    }

    /**
     * Goes where a push or deep-link bundle says: its bottom section (the dashboard when none is
     * given), then the screen, news item or documents it names.
     */
    private void navigate(@Nullable Bundle navigationBundle) {
        Bundle bundle = navigationBundle == null ? new Bundle() : navigationBundle;
        // Example: section 1 opens NavigationSections.values()[1]; -1 or a value past the end of
        // the enum falls back to the dashboard.
        int sectionIndex = bundle.getInt(BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal());
        NavigationSections section = sectionIndex >= 0 && sectionIndex < NavigationSections.values().length
                ? NavigationSections.values()[sectionIndex] : NavigationSections.DASHBOARD;
        openSection(section, bundle);

        if (bundle.containsKey(SCREEN_NAVIGATION_EXTRA)) {
            int screenIndex = bundle.getInt(SCREEN_NAVIGATION_EXTRA);
            if (screenIndex >= 0 && screenIndex < NavigationFragmentScreen.values().length) {
                NavigationFragmentScreen screen = NavigationFragmentScreen.values()[screenIndex];
                // The screen gets a copy of the whole bundle, so it can read any key the push
                // carried.
                Bundle screenBundle = new Bundle(bundle);
                if (screen == NavigationFragmentScreen.FRAGMENT_REQUEST_INFO) {
                    // For request details the long entity id moves to the key RequestInfoFragment
                    // reads; a missing id becomes -1.
                    screenBundle.putLong(RequestInfoFragment.ARG_REQUEST_ID, bundle.getLong(ENTITY_ID_TO_OPEN_EXTRA, -1));
                }
                showScreen(screen, screenBundle);
            }
        } else if (section == NavigationSections.DASHBOARD) {
            // Tabs are checked here only in the dashboard and only when no screen is named;
            // elsewhere only the bills section gets the bundle, and with it the tab, as its
            // arguments.
            int tab = bundle.getInt(TAB_NAVIGATION_EXTRA, -1);
            if (tab == DASHBOARD_TAB_NEWS || tab == DASHBOARD_TAB_NEWS_COMMENTS) {
                Intent intent = new Intent(this, AdvertDetailsActivity.class);
                // News and comments both open the advert details, passing the whole bundle on.
                intent.putExtra(AdvertDetailsActivity.ARG_NAVIGATION_BUNDLE, bundle);
                startActivity(intent);
            } else if (tab == DASHBOARD_TAB_NEW_DOCUMENT) {
                startActivity(new Intent(this, DocumentsListActivity.class));
            }
        }
    }

    /**
     * Shows the section's root screen, unless it is already shown with nothing pushed over it.
     */
    public void selectSection(NavigationSections section) {
        // Example: tapping the current section with a request pushed over it reopens the root and
        // drops the request; with nothing pushed it does nothing.
        if (section == currentSection && getSupportFragmentManager().getBackStackEntryCount() == 0
                && getSupportFragmentManager().findFragmentById(R.id.main_container) != null) {
            return;
        }
        openSection(section, null);
    }

    /**
     * Shows the section's root screen anew, so that it reads the extras put into this activity's
     * intent (the focused service and address of the services section).
     */
    public void forceSelectSection(NavigationSections section) {
        openSection(section, null);
    }

    /**
     * Opens the bills section on its finance summary tab.
     */
    public void setupBillsFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.SUMMARY.ordinal());
        openSection(NavigationSections.BILLS, bundle);
    }

    private void openSection(NavigationSections section, @Nullable Bundle navigationBundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragment transactions after onSaveInstanceState throw, so navigation at that point is
        // dropped, not delayed.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // Pushed screens are popped at once before the root is replaced, so Back from the new
        // section does not reach another section's screens.
        clearBackStack();
        currentSection = section;
        checkBottomItem(section);
        Fragment fragment = createSectionFragment(section, navigationBundle == null ? new Bundle() : navigationBundle);
        // commitNow applies the change before returning, so currentSection and the container agree
        // when this method ends; section roots get no back-stack entry.
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, SECTION_TAG)
                .commitNow();
    }

    private Fragment createSectionFragment(NavigationSections section, Bundle navigationBundle) {
        Fragment fragment;
        switch (section) {
            case BILLS:
                fragment = new BillsTabFragment();
                // Only the bills section takes the navigation bundle as its arguments, which
                // carries the tab to open.
                fragment.setArguments(navigationBundle);
                return fragment;
            case COUNTERS:
                MeterListFragment meterListFragment = new MeterListFragment();
                meterListFragment.setArguments(new Bundle());
                // The meters list gets the entity id through setInfo, not through its arguments.
                if (navigationBundle.containsKey(ENTITY_ID_TO_OPEN_EXTRA)) {
                    meterListFragment.setInfo(navigationBundle.getLong(ENTITY_ID_TO_OPEN_EXTRA));
                }
                return meterListFragment;
            case SERVICES:
                fragment = new ServicesFragment();
                break;
            case ADVERTS:
                fragment = new AdvertsListFragment();
                break;
            // Any section not listed above also shows the dashboard.
            case DASHBOARD:
            default:
                fragment = new DashboardFragment();
                break;
        }
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Same as the two-argument form with empty arguments.
     */
    public void showScreen(NavigationFragmentScreen screen) {
        showScreen(screen, new Bundle());
    }

    /**
     * Pushes the screen over the current one; a screen that clears the stack before opening
     * replaces everything pushed so far. The bundle becomes the screen's arguments.
     */
    public void showScreen(NavigationFragmentScreen screen, @Nullable Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        AppFragment fragment = createScreenFragment(screen);
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        // A screen that asks for it opens over the bare section root.
        if (fragment.clearStackBeforeOpen()) {
            clearBackStack();
        }
        // Tagged and named after the enum constant, so each push is one back-stack entry that Back
        // or closeLastFragment pops.
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, screen.name())
                .addToBackStack(screen.name())
                .commit();
        // Running the commit at once lets callers see the new current fragment right after this
        // call.
        fragmentManager.executePendingTransactions();
    }

    private AppFragment createScreenFragment(NavigationFragmentScreen screen) {
        switch (screen) {
            case FRAGMENT_REQUEST_INFO:
                return new RequestDetailsFragment();
            case FRAGMENT_REQUEST_PAYMENTS:
                return new RequestInvoicesFragment();
            case FRAGMENT_SET_REQUEST_REVIEW:
                return new SetRequestReviewFragment();
            case FRAGMENT_SERVICES_SEARCH:
                return new ServiceSearchFragment();
            case FRAGMENT_SPECIFIED_SERVICE:
                return new SpecifiedServiceFragment();
            case FRAGMENT_SUBCATEGORY_LIST:
                return new SubcategoryListFragment();
            case FRAGMENT_METER_HISTORY:
                return new MeterHistoryFragment();
            case FRAGMENT_METER_CHANGE_NAME:
                return new MeterChangeNameFragment();
            case FRAGMENT_METER_INPUT_NEW_VALUE:
                return new MeterInputFragment();
            case FRAGMENT_PROFILE:
            // Unknown screens fall back to the profile.
            default:
                return new ProfileFragment();
        }
    }

    /**
     * Puts the id under the key RequestInfoFragment reads and pushes the request details.
     */
    public void openRequestInfoScreen(long requestId) {
        Bundle bundle = new Bundle();
        bundle.putLong(RequestInfoFragment.ARG_REQUEST_ID, requestId);
        showScreen(NavigationFragmentScreen.FRAGMENT_REQUEST_INFO, bundle);
    }

    /**
     * Shows the number of the request whose details are open, and reloads the requests badge,
     * since opening a request reads its notifications.
     */
    public void updateRequestInfo(Request request) {
        if (request != null) {
            setToolbarTitle(request.getIdLabel());
        }
        if (controller != null) {
            controller.refreshRequestsBadge();
        }
    }

    /**
     * Opens the card of a system service (for example the common questions) found by its name.
     */
    public void openSystemServiceInfoScreen(String systemServiceType, String startSource) {
        Intent intent = new Intent(this, ServiceInfoActivity.class);
        intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, -1L);
        intent.putExtra(NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME, systemServiceType);
        intent.putExtra("startSource", startSource);
        startActivity(intent);
    }

    /**
     * Closes the screen pushed last; the root screen of a section stays.
     */
    public void closeLastFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skipped after state saving, when popBackStack would throw.
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Sets the toolbar up for the given screen again (title, back arrow, menu).
     */
    public void updateBackItem(Fragment fragment) {
        if (fragment instanceof AppFragment) {
            updateToolbar((AppFragment) fragment);
        }
    }

    /** Google Pay answers this activity under 991; the payment sheet that asked, in a section's panel, takes the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentBottomFragment sheet = requestCode == 991 ? findPaymentSheet(getSupportFragmentManager()) : null;
        if (sheet == null) return;
        // A result without payment data takes the error path.
        PaymentData paymentData = PaymentData.getFromIntent(data);
        if (resultCode == RESULT_OK && paymentData != null) {
            sheet.handlePaymentSuccess(paymentData);
        } else {
            sheet.handleError();
            Status status = AutoResolveHelper.getStatusFromIntent(data);
            // Only RESULT_ERROR reports a status code, 0 when the intent carries none; other
            // failures get only handleError.
            if (resultCode == AutoResolveHelper.RESULT_ERROR) sheet.errorGooglePay(status == null ? 0 : status.getStatusCode());
        }
    }

    /**
     * Searches depth-first through child fragment managers, since the sheet may sit inside a
     * section's fragment; the first match wins.
     */
    private static PaymentBottomFragment findPaymentSheet(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PaymentBottomFragment) return (PaymentBottomFragment) fragment;
            PaymentBottomFragment inner = findPaymentSheet(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // A screen that handles Back itself stops here.
        if (current instanceof AppFragment && ((AppFragment) current).canOnBackPressed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Next, pushed screens are popped one at a time; after state saving the pop is skipped but
        // Back is still consumed.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStack();
            }
            return;
        }
        // From the root of any other section, Back goes to the dashboard before the activity
        // finishes.
        if (currentSection != NavigationSections.DASHBOARD) {
            selectSection(NavigationSections.DASHBOARD);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment current = getCurrentFragment();
        if (current instanceof AppFragment) {
            // A menu id of 0 means the screen has no menu of its own.
            int menuId = ((AppFragment) current).getMenuId();
            if (menuId != 0) {
                getMenuInflater().inflate(menuId, menu);
            }
        }
        // The requests item is added after the screen's own menu on every screen except the
        // requests list itself.
        if (!(current instanceof RequestsTabFragment)) {
            getMenuInflater().inflate(R.menu.main_requests_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.main_requests) {
            openRequestsScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "My requests" (current and archive) over the current section; back returns to the section.
     */
    private void openRequestsScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // Pushed screens are cleared first, so the requests list sits alone over the section root
        // and one Back returns to it.
        clearBackStack();
        RequestsTabFragment fragment = new RequestsTabFragment();
        fragment.setArguments(new Bundle());
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, RequestsTabFragment.class.getName())
                .addToBackStack(RequestsTabFragment.class.getName())
                .commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem requests = menu.findItem(R.id.main_requests);
        if (requests != null) {
            // Example: 3 notifications put 3 into the title through the format string; 0 shows the
            // plain title.
            requests.setTitle(requestsNotificationsCount > 0
                    ? getString(R.string.main_menu_requests_count, requestsNotificationsCount)
                    : getString(R.string.main_menu_requests));
        }
        // The documents item is marked when there are documents the user has not opened yet.
        MenuItem documents = menu.findItem(R.id.dashboard_doc);
        MenuItem newDocuments = menu.findItem(R.id.dashboard_doc_new);
        if (documents != null && newDocuments != null) {
            UserInfo userInfo = controller == null ? null : controller.getUserInfo();
            // A missing controller or missing user info counts as no new documents and shows the
            // plain item.
            boolean hasNew = userInfo != null && userInfo.getNotViewedDocumentCount() > 0;
            documents.setVisible(!hasNew);
            newDocuments.setVisible(hasNew);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Screens ask for permissions through this activity; the answer goes back to the shown one.
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unpaid debts and bills mark the bills section.
     */
    @Override
    public void onDebtsNotificationsLoaded(Debts debts) {
        // Example: 2 debts and 1 bill show 3 on the bills item; null debts or a total of 0 remove
        // the badge.
        showBadge(R.id.navigation_bills, debts == null ? 0 : debts.getDebtsCount() + debts.getBillsCount());
    }

    /**
     * The number of request notifications (new messages, status changes) marks the services
     * section, where requests are made, and the "my requests" item of the menu.
     */
    @Override
    public void onRequestsNotificationsLoaded(List<RequestsNotification> notifications) {
        requestsNotificationsCount = notifications == null ? 0 : notifications.size();
        showBadge(R.id.navigation_services, requestsNotificationsCount);
        // The menu is rebuilt so that onPrepareOptionsMenu puts the new count into the requests
        // title.
        invalidateOptionsMenu();
    }

    private void showBadge(int menuItemId, int count) {
        // A badge is made only for a positive count; zero or less removes it instead of showing 0.
        if (count > 0) {
            BadgeDrawable badge = bottomNavigation.getOrCreateBadge(menuItemId);
            badge.setNumber(count);
            badge.setVisible(true);
        } else {
            bottomNavigation.removeBadge(menuItemId);
        }
    }

    public View getMainIcon() {
        return mainIcon;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // Inflated with no parent, so the ActionBar.LayoutParams given below decide its size and
        // place.
        mainIcon = getLayoutInflater().inflate(R.layout.view_main_icon, null);
        actionBar.setCustomView(mainIcon, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        mainIcon.setVisibility(View.GONE);
    }

    private void updateToolbar(AppFragment fragment) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.showBackButton());
            String title = fragment.getTitle();
            // An empty title falls back to the app name or, for a section root, to the title of
            // currentSection's bottom item.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
                if (fragment.getTag() != null && fragment.getTag().equals(SECTION_TAG) && currentSection != null) {
                    MenuItem item = bottomNavigation.getMenu().findItem(menuItemOfSection(currentSection));
                    title = item.getTitle().toString();
                }
            }
            // The title is a span in the screen's own toolbar text colour, so each screen can
            // colour it differently.
            SpannableString coloredTitle = new SpannableString(title);
            coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, fragment.getToolbarTextColor())),
                    0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(coloredTitle);
        }
        fragment.setupToolbar();
        // The menu is rebuilt so that onCreateOptionsMenu takes the new screen's menu.
        invalidateOptionsMenu();
    }

    private boolean isShownScreen(Fragment fragment) {
        // Only top-level AppFragments placed in the main container count; child fragments leave
        // the toolbar alone.
        return fragment instanceof AppFragment && fragment.getParentFragment() == null
                && fragment.getId() == R.id.main_container;
    }

    @Nullable
    private Fragment getCurrentFragment() {
        // Returns whichever section root or pushed screen is on top in the container.
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pops every entry inclusively and at once, so a following replace starts from the
            // section root; with an empty stack nothing runs.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void checkBottomItem(NavigationSections section) {
        // The flag is true only while setSelectedItemId runs, since the item listeners fire inside
        // that call.
        selectingFromCode = true;
        bottomNavigation.setSelectedItemId(menuItemOfSection(section));
        selectingFromCode = false;
    }

    /**
     * Kept as the inverse of sectionOfMenuItem; a section without an item maps to the dashboard.
     */
    private static int menuItemOfSection(NavigationSections section) {
        switch (section) {
            case BILLS:
                return R.id.navigation_bills;
            case COUNTERS:
                return R.id.navigation_counters;
            case SERVICES:
                return R.id.navigation_services;
            case ADVERTS:
                return R.id.navigation_adverts;
            case DASHBOARD:
            default:
                return R.id.navigation_dashboard;
        }
    }

    /**
     * Any unknown item id is taken as the dashboard.
     */
    private static NavigationSections sectionOfMenuItem(int itemId) {
        if (itemId == R.id.navigation_bills) {
            return NavigationSections.BILLS;
        } else if (itemId == R.id.navigation_counters) {
            return NavigationSections.COUNTERS;
        } else if (itemId == R.id.navigation_services) {
            return NavigationSections.SERVICES;
        } else if (itemId == R.id.navigation_adverts) {
            return NavigationSections.ADVERTS;
        }
        return NavigationSections.DASHBOARD;
    }

    /**
     * Sends the device's push token, so that pushes reach this device. Without Firebase set up
     * there is no token and nothing is sent.
     */
    private void sendDeviceAddress() {
        try {
            // The listener is bound to this activity, so it is dropped once the activity stops;
            // the token is sent only while the controller still exists and the token is non-empty.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, token -> {
                if (controller != null && !TextUtils.isEmpty(token)) {
                    controller.sendDeviceAddress(token);
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not initialised in this build.
        }
    }
}
