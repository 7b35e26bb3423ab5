/*
 * The fragment is the passive view of the news list. It creates its controller the first time its
 * view is built and attaches to it again on each later build. onDetach releases the controller and
 * sets it to null, which is why the callbacks check for null. Paging runs through an
 * EndScrollListener that the controller attaches and removes via bindPagination and
 * unbindPagination. Categories reach the controller in two ways: from the sliding panel filled by
 * showCategories, or as a category handed back by the details screen. A back press collapses an
 * expanded panel before anything else.
 */
package ru.velrefen.app.screens.adverts.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens._base.ui.recycler.EndScrollListener;
import ru.velrefen.app.screens.adverts.categories.AdvertsCategoriesBottomFragment;
import ru.velrefen.app.screens.adverts.details.AdvertDetailsActivity;
import ru.velrefen.app.screens.adverts.list.view_holders.AdvertsAdapter;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.databinding.FragmentAdvertsListBinding;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;

/**
 * News section: the news of the selected category, page by page; the categories open in a panel
 * from the toolbar. A news item opens its details.
 */
public class AdvertsListFragment extends PlaceholderFragment implements AdvertsListViewOperations,
        AdvertsCategoriesBottomFragment.CategorySelectionListener {

    public static final String EXTRA_SELECTED_CATEGORY = "AdvertsListFragment.EXTRA_SELECTED_CATEGORY";
    /**
     * Request code of the details screen; onActivityResult acts only on results with this code.
     */
    private static final int SHOW_ADVERT_REQUEST = 5534;

    private FragmentAdvertsListBinding binding;
    private AdvertsControllerOperations<AdvertsListViewOperations> controller;
    private AdvertsAdapter adapter;
    private EndScrollListener endScrollListener;
    /**
     * Title set by the controller; while it is null or empty, getTitle() falls back to the news
     * section name.
     */
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View getLayoutView(@NonNull LayoutInflater inflater, ViewGroup container) {
        binding = FragmentAdvertsListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        // The panel starts hidden and is only expanded by showCategories().
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.advertsList.setLayoutManager(layoutManager);
        adapter = new AdvertsAdapter(inflater, this::openAdvert);
        binding.advertsList.setAdapter(adapter);
        endScrollListener = new EndScrollListener(layoutManager, () -> {
            // Near the list end, the next page is requested only when no page is loading and not
            // all pages are loaded, so repeated scroll events do not start duplicate requests.
            if (controller != null && !controller.isPageLoading() && !controller.allPagesLoaded()) {
                showPaginationLoading();
                controller.loadNextPage();
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (controller != null) {
                // refresh() is called before reloadPages(); the refresh spinner is stopped only
                // through hideRefreshing().
                controller.refresh();
                controller.reloadPages();
            }
        });
        // While the fragment stays attached, the same controller is kept across view rebuilds and
        // just takes the new view; the restore flag is always false.
        if (controller == null) {
            controller = new AdvertsListController<>();
        }
        controller.onTakeView(this, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            controller.onLossView();
            // Clearing the field turns later callbacks that check it into no-ops.
            controller = null;
        }
    }

    @Override
    public String getTitle() {
        return TextUtils.isEmpty(title) ? getString(R.string.nav_bar_news) : title;
    }

    @Override
    public int getMenuId() {
        return R.menu.adverts_menu;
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
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem categories = menu.findItem(R.id.adverts_categories);
        // The item is shown only when a controller exists and reports categories; a missing item
        // is ignored.
        if (categories != null) {
            categories.setVisible(controller != null && controller.hasCategories());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.adverts_categories) {
            if (controller != null) {
                controller.categoriesClicked();
            }
            // The tap is consumed even when there is no controller to handle it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canOnBackPressed() {
        // Back is consumed only to collapse an expanded panel; returning false leaves the back
        // press to the default handling.
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            return true;
        }
        return false;
    }

    private void openAdvert(Advert advert) {
        Bundle navigationBundle = new Bundle();
        // The news id travels inside a navigation bundle under the main activity's key, not as a
        // direct extra.
        navigationBundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, advert.getId());
        Intent intent = new Intent(requireContext(), AdvertDetailsActivity.class);
        intent.putExtra(AdvertDetailsActivity.ARG_NAVIGATION_BUNDLE, navigationBundle);
        startActivityForResult(intent, SHOW_ADVERT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen may hand back a category picked there.
        if (requestCode == SHOW_ADVERT_REQUEST && resultCode == Activity.RESULT_OK && data != null && controller != null) {
            // A result without a category extra changes nothing.
            AdvertCategory category = data.getParcelableExtra(EXTRA_SELECTED_CATEGORY);
            if (category != null) {
                controller.setSelectedCategory(category);
            }
        }
    }

    @Override
    public void onCategorySelected(AdvertCategory category) {
        // The panel is hidden before the choice is handed to the controller.
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (controller != null) {
            controller.setSelectedCategory(category);
        }
    }

    @Override
    public void showLoading() {
        binding.progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.progress.setVisibility(View.GONE);
    }

    @Override
    public void hideRefreshing() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void addItems(List<Advert> items) {
        adapter.addItems(items);
        // The page has arrived, so the pagination progress shown by the scroll listener is hidden.
        hidePaginationLoading();
    }

    @Override
    public void clearItems() {
        adapter.clear();
        // The category picture is hidden together with the list and returns only through
        // showSelectedCategoryPicture().
        binding.categoryPicture.setVisibility(View.GONE);
    }

    @Override
    public void bindPagination() {
        // Removing first keeps the listener from being registered twice when pagination is bound
        // again.
        binding.advertsList.removeOnScrollListener(endScrollListener);
        binding.advertsList.addOnScrollListener(endScrollListener);
    }

    @Override
    public void unbindPagination() {
        binding.advertsList.removeOnScrollListener(endScrollListener);
    }

    @Override
    public void showPaginationLoading() {
        binding.paginationProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePaginationLoading() {
        binding.paginationProgress.setVisibility(View.GONE);
    }

    @Override
    public void showSelectedCategoryPicture(AdvertCategory category) {
        binding.categoryPicture.setVisibility(View.VISIBLE);
        // The preview is loaded with Glide, bound to this fragment's lifecycle, and
        // centre-cropped.
        Glide.with(this).load(category.getFile().getPreviewUrl()).centerCrop().into(binding.categoryPicture);
    }

    @Override
    public void showCategories(List<AdvertCategory> categories, boolean userVerified) {
        // Each call builds a new categories fragment that replaces the previous one in the panel
        // container.
        AdvertsCategoriesBottomFragment categoriesFragment = new AdvertsCategoriesBottomFragment();
        categoriesFragment.setInfo(categories, userVerified);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.sliding_parent, categoriesFragment);
        // Committed at once, so that the panel's drag and scroll views can be found below.
        transaction.commitNow();
        binding.slidingLayout.setEnabled(true);
        // The drag handle and scroll view are looked up in the whole fragment view; they come from
        // the categories fragment just committed.
        binding.slidingLayout.setDragView(requireView().findViewById(R.id.drag_panel));
        binding.slidingLayout.setScrollableView(requireView().findViewById(R.id.scroll));
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        MainActivity mainActivity = getMainActivity();
        // The toolbar is redrawn only when the main activity is present and the fragment is
        // resumed; otherwise the title is only stored for getTitle().
        if (mainActivity != null && isResumed()) {
            mainActivity.updateBackItem(this);
        }
    }

    @Override
    public void showPrivateCategories(AdvertCategory category) {
        // For a category the user may not open, the list is emptied, loading is hidden and a
        // message names the category.
        clearItems();
        hideLoading();
        showIconMessage(getString(R.string.advert_category_private, category.getName()));
    }

    @Override
    public void updateCategoriesButton() {
        if (getActivity() != null) {
            // This makes onPrepareOptionsMenu ask hasCategories() again.
            getActivity().invalidateOptionsMenu();
        }
    }
}
