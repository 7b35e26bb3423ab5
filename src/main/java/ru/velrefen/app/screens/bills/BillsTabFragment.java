/*
 * Builds the finance section's tab pager from flags the controller sends through showTabs. A tab
 * ordinal in the arguments goes to the controller once, when the controller is first created.
 * showTabs then finds that tab's position among the shown tabs and selects it. It gives a copy of
 * the arguments only to that tab's page, and clears the arguments so a rebuild does not repeat it.
 * shownTabs maps pager positions back to Tabs ordinals, and those ordinals are what the controller
 * stores as the current tab.
 */
package ru.velrefen.app.screens.bills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.bills.finance_summary.SummaryFragment;
import ru.velrefen.app.screens.invoice.InvoicesListFragment;
import ru.velrefen.app.screens.qr.payments.QrPaymentsListFragment;
import ru.velrefen.domain.models.ConfigurationItem;

/**
 * The finance section: the addresses summary, the service bills and the QR payments as tabs. Its
 * arguments are the navigation bundle of the main activity; "MainActivity.TAB_NAVIGATION_EXTRA"
 * holds the ordinal of the tab to open, and only that tab gets the bundle.
 */
public class BillsTabFragment extends PlaceholderFragment implements BillsTabsViewOperations {

    /**
     * The tabs in pager order; ordinals travel in pushes and deep links.
     */
    public enum Tabs {
        /**
         * The declaration order fixes both the pager order and the ordinals that stored and
         * requested tabs refer to.
         */
        SUMMARY(R.string.bills_tab_summary),
        BILLS(R.string.bills_tab_bills),
        QR(R.string.bills_tab_qr);

        private final int titleRes;

        Tabs(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * A tab that takes the navigation bundle, the debtor flag and the user's base address.
     */
    public interface ScreenWithNavigationBundle {
        void setInfo(Bundle navigationBundle, boolean isDebtor, ConfigurationItem baseConfigurationItem);
    }

    /**
     * Holds a Tabs ordinal. A missing, negative or too large value means no tab was requested.
     */
    private static final String TAB_NAVIGATION_EXTRA = "MainActivity.TAB_NAVIGATION_EXTRA";

    private BillTabsController<BillsTabsViewOperations> controller;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private View progress;
    /**
     * Tabs now in the pager, in pager order. It is empty until the first showTabs and is cleared
     * with each new view, so the next showTabs builds a new adapter.
     */
    private final List<Tabs> shownTabs = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bills_tab;
    }

    @Override
    public String getTitle() {
        return getString(R.string.bills_tab_title);
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return true;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        progress = view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        shownTabs.clear();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The controller counts tabs by their place in Tabs, whichever tabs are shown.
                if (controller != null && position < shownTabs.size()) {
                    controller.setCurrentTab(shownTabs.get(position).ordinal());
                }
            }
        });
        // The controller lives as long as this fragment instance, across view rebuilds. So the
        // requested tab is read only once, and a view rebuilt later keeps the tab last stored.
        if (controller == null) {
            controller = new BillTabsController<>();
            Bundle args = getArguments();
            // Example: 2 selects QR, while -1 or 5 leave setCurrentTab uncalled.
            int tab = args == null ? -1 : args.getInt(TAB_NAVIGATION_EXTRA, -1);
            if (tab >= 0 && tab < Tabs.values().length) controller.setCurrentTab(tab);
        }
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onTakeView above, so the controller stops calling into the destroyed view.
        if (controller != null) controller.onLossView();
    }

    /**
     * A failed load ends here too (through the controller's error handling), so the progress goes
     * with the dialog.
     */
    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
        if (progress != null) progress.setVisibility(View.GONE);
    }

    @Override
    public void showTabs(boolean isAddressesActive, boolean isOpenRequisiteActive, boolean isDebtor,
                         ConfigurationItem baseConfigurationItem) {
        progress.setVisibility(View.GONE);
        List<Tabs> tabs = new ArrayList<>();
        // Example: both flags on gives [SUMMARY, BILLS, QR]. Only the requisite flag gives [BILLS,
        // QR], where QR sits at position 1 but keeps ordinal 2.
        if (isAddressesActive) tabs.add(Tabs.SUMMARY);
        tabs.add(Tabs.BILLS);
        if (isOpenRequisiteActive) tabs.add(Tabs.QR);
        // The chain behind showTabs runs on every attach; the pages stay as they are while the set
        // of tabs is the same.
        if (tabs.equals(shownTabs) && viewPager.getAdapter() != null) return;
        shownTabs.clear();
        shownTabs.addAll(tabs);

        // Only the first pages built get the push's bundle.
        Bundle navigationBundle = getArguments() == null ? null : new Bundle(getArguments());
        // The arguments are copied first and then cleared, so a later rebuild with another set of
        // tabs passes a null bundle.
        if (getArguments() != null) getArguments().clear();
        // This ordinal picks both the page to select and the page that gets the bundle.
        int requestedTab = controller.getCurrentTab();
        viewPager.setAdapter(new TabsAdapter(this, new ArrayList<>(tabs), navigationBundle, requestedTab,
                isDebtor, baseConfigurationItem));
        // The mediator labels each position from the same list the adapter was given, so titles
        // and pages stay aligned.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabs.get(position).titleRes)).attach();
        tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

        // Falls back to position 0 when the requested tab is not shown. Example: a request for QR
        // (2) with [BILLS, QR] gives 1, and a request for SUMMARY (0) with [BILLS] gives 0.
        int position = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).ordinal() == requestedTab) position = i;
        }
        viewPager.setCurrentItem(position, false);
        // Stores the tab actually shown, so after a fallback the controller no longer holds a
        // hidden tab.
        controller.setCurrentTab(tabs.get(position).ordinal());
    }

    /**
     * Creates pages by position. Any page this adapter creates for the navigation tab, including
     * one created again later, gets the same bundle.
     */
    private static class TabsAdapter extends FragmentStateAdapter {
        private final List<Tabs> tabs;
        private final Bundle navigationBundle;
        private final int navigationTab;
        private final boolean isDebtor;
        private final ConfigurationItem baseConfigurationItem;

        TabsAdapter(Fragment fragment, List<Tabs> tabs, Bundle navigationBundle, int navigationTab,
                    boolean isDebtor, ConfigurationItem baseConfigurationItem) {
            super(fragment);
            this.tabs = tabs;
            this.navigationBundle = navigationBundle;
            this.navigationTab = navigationTab;
            this.isDebtor = isDebtor;
            this.baseConfigurationItem = baseConfigurationItem;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Tabs tab = tabs.get(position);
            Fragment fragment;
            switch (tab) {
                case SUMMARY:
                    fragment = new SummaryFragment();
                    break;
                case QR:
                    fragment = new QrPaymentsListFragment();
                    break;
                // BILLS shares the default branch, so any tab without its own case gets the
                // invoices list.
                case BILLS:
                default:
                    fragment = new InvoicesListFragment();
                    break;
            }
            if (fragment instanceof ScreenWithNavigationBundle) {
                // Only the page whose ordinal equals the navigation tab receives the bundle. The
                // debtor flag and base address go to every page.
                Bundle bundle = tab.ordinal() == navigationTab ? navigationBundle : null;
                ((ScreenWithNavigationBundle) fragment).setInfo(bundle, isDebtor, baseConfigurationItem);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }
}
