/*
 * Builds a two-page ViewPager2 of the current and archived request lists, with tab titles from
 * TAB_TITLES, whose length also sets the page count. On a first creation, the tab index in the
 * arguments picks the starting page. After a recreation, the pager's restored position is left as
 * it is. Opening this screen clears the back stack and shows no back button.
 */
package ru.velrefen.app.screens.requests.list;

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

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;

/**
 * "My requests": the current requests and the archive as two tabs. "MainActivity.TAB_NAVIGATION_EXTRA"
 * in the arguments selects the tab to open (0 current, 1 archive).
 */
public class RequestsTabFragment extends PlaceholderFragment {

    /**
     * Same key string as the launching screen uses for the tab index, so both must stay equal.
     */
    private static final String TAB_NAVIGATION_EXTRA = "MainActivity.TAB_NAVIGATION_EXTRA";
    private static final int[] TAB_TITLES = {R.string.requests_tab_actual, R.string.requests_tab_archived};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_requests_tab;
    }

    @Override
    public String getTitle() {
        return getString(R.string.requests_title);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return true;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabsAdapter(this));
        // The mediator labels each tab from TAB_TITLES by position, so the array order must match
        // the order in createFragment.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();
        // Skipped when state is saved, so that the restored tab is not overwritten by the launch
        // argument.
        if (savedInstanceState == null && getArguments() != null) {
            int tab = getArguments().getInt(TAB_NAVIGATION_EXTRA, 0);
            // Index 0 is already the default page, and values outside the tab range are ignored,
            // e.g. 5 or -1 leave the first tab shown.
            if (tab > 0 && tab < TAB_TITLES.length) {
                viewPager.setCurrentItem(tab, false);
            }
        }
    }

    private static class TabsAdapter extends FragmentStateAdapter {

        TabsAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position other than 0 yields the archive list.
            return position == 0 ? new ActualRequestsListFragment() : new ArchivedRequestsListFragment();
        }

        @Override
        public int getItemCount() {
            return TAB_TITLES.length;
        }
    }
}
