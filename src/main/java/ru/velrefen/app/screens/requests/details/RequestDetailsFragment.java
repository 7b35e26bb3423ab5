/*
 * Hosts two tabs for one request in a ViewPager2, titled from TAB_TITLES. The info tab reports
 * number copies back to this fragment, which shows a toast. The copy listener is set when the
 * adapter creates that tab and, for tabs restored after recreation, by an attach listener.
 * Switching to a page that already has a view calls its onPageSelected. The chat tab is opened
 * first only when the arguments ask for it on a first creation.
 */
package ru.velrefen.app.screens.requests.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.requests.details.chat.RequestChatFragment;
import ru.velrefen.app.screens.requests.details.info.RequestInfoFragment;

/**
 * One request: its details (tab 0) and its chat (tab 1). Arguments: the request id under
 * {@link RequestInfoFragment#ARG_REQUEST_ID} and the tab to open under
 * "MainActivity.TAB_NAVIGATION_EXTRA" (a push for a new message opens the chat).
 */
public class RequestDetailsFragment extends PlaceholderFragment implements RequestNumberCopyClickListener {

    /**
     * Reuses MainActivity's tab navigation key, so the same argument value selects the tab here.
     */
    public static final String ARG_TAB = MainActivity.TAB_NAVIGATION_EXTRA;
    public static final int TAB_INFO = 0;
    public static final int TAB_CHAT = 1;
    /**
     * Indexed by tab position: TAB_INFO and TAB_CHAT must match this order, and its length is the
     * tab count.
     */
    private static final int[] TAB_TITLES = {R.string.request_tab_info, R.string.request_tab_chat};

    private ViewPager2 viewPager;

    public static RequestDetailsFragment newInstance(long requestId, int tab) {
        RequestDetailsFragment fragment = new RequestDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(RequestInfoFragment.ARG_REQUEST_ID, requestId);
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tabs restored by the fragment manager after recreation get the copy listener again here.
        getChildFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            // Only the info tab takes the copy listener; the chat tab is left alone.
            if (fragment instanceof RequestInfoFragment) {
                ((RequestInfoFragment) fragment).setRequestNumberCopyClickListener(this);
            }
        });
        // Registered before super.onCreate because that call restores the child fragments; a
        // listener added after it would miss the restored info tab.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_request_details;
    }

    @Override
    public String getTitle() {
        return getString(R.string.request_details_title);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // The adapter gets the request id once, so every tab it creates is for the same request.
        viewPager.setAdapter(new TabsAdapter(this, getRequestId()));
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A tab seen for the first time loads itself when its view is made; one that
                // already has a view is told here.
                Fragment tab = getChildFragmentManager().findFragmentByTag("f" + position);
                // FragmentStateAdapter tags each page fragment "f" plus its item id, which with
                // the default ids is the position.
                if (tab instanceof OnPageSelectedListener && tab.getView() != null) {
                    ((OnPageSelectedListener) tab).onPageSelected();
                }
            }
        });
        // Only on first creation: after recreation ViewPager2 restores the page it was on.
        if (savedInstanceState == null) {
            int tab = getArguments() == null ? TAB_INFO : getArguments().getInt(ARG_TAB, TAB_INFO);
            // Any value other than TAB_CHAT stays on the info tab; the jump is made without
            // animation.
            if (tab == TAB_CHAT) {
                viewPager.setCurrentItem(TAB_CHAT, false);
            }
        }
    }

    @Override
    public void onRequestNumberCopyClicked() {
        Toast.makeText(requireContext(), R.string.request_number_copied, Toast.LENGTH_SHORT).show();
    }

    private long getRequestId() {
        // -1 when there are no arguments or no id in them.
        return getArguments() == null ? -1L : getArguments().getLong(RequestInfoFragment.ARG_REQUEST_ID, -1L);
    }

    private class TabsAdapter extends FragmentStateAdapter {
        private final long requestId;

        TabsAdapter(Fragment fragment, long requestId) {
            super(fragment);
            this.requestId = requestId;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the info tab and every other position is the chat.
            if (position == TAB_INFO) {
                RequestInfoFragment fragment = new RequestInfoFragment();
                fragment.setInfo(requestId);
                fragment.setRequestNumberCopyClickListener(RequestDetailsFragment.this);
                return fragment;
            } else {
                return RequestChatFragment.newInstance(requestId);
            }
        }

        @Override
        public int getItemCount() {
            // Two tabs, one per title.
            return TAB_TITLES.length;
        }
    }
}
