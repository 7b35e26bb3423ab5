/*
 * Loads adverts page by page for a pagination base class, filtered by an optional selected
 * category, and keeps the category list and the user's verified flag for the view. Taking a view
 * first asks for user info and then for categories. When categories arrive, an "all" entry is put
 * in front, the earlier selection is matched again, and setSelectedCategory picks the title and
 * either reloads the pages or shows the private-category screen. Every model callback checks that
 * a view is still attached before using it.
 */
package ru.velrefen.app.screens.adverts.list;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.data.models.AdvertModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.AdvertModelOperations;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;

class AdvertsListController<V extends AdvertsListViewOperations> extends PaginationController<Advert, V> implements AdvertsControllerOperations<V> {

    private AdvertModelOperations advertModel = new AdvertModel();
    private UserModelOperations userModel;
    @Nullable
    private List<AdvertCategory> categories;
    @Nullable
    private AdvertCategory selectedCategory;
    private boolean userVerified;

    AdvertsListController() {
        this.advertModel = new AdvertModel();
        this.userModel = new UserModel();
    }

    @Override
    public void onTakeView(V view, boolean hasState) {
        super.onTakeView(view, hasState);
        updateUserInfo();
        loadCategories();
    }

    @Override
    public void loadPage(int page, ItemsLoader<Advert> loader) {
        // A null selection sends a null category id, so the news request is not filtered by
        // category.
        Long categoryId = selectedCategory == null ? null : selectedCategory.getId();
        advertModel.getNews(categoryId, page, DEFAULT_PAGE_SIZE, (adverts, hasNext) -> {
            // The response can come back after the view has been detached; it is dropped then, and
            // the pagination loader is not told either.
            if (!isViewAttached()) return;
            getView().hideLoading();
            getView().hideRefreshing();
            loader.onItemsLoaded(adverts, hasNext);
            // The category picture is shown only with the first page, so later pages don't show it
            // again, and only when the category has a file with a non-empty preview URL.
            if (page == 0 && selectedCategory != null && selectedCategory.getFile() != null
                    && !TextUtils.isEmpty(selectedCategory.getFile().getPreviewUrl())) {
                getView().showSelectedCategoryPicture(selectedCategory);
            }
        }, throwable -> {
            // The error is handled even without a view; only the spinner hiding needs one.
            handleError(throwable);
            if (!isViewAttached()) return;
            getView().hideLoading();
            getView().hideRefreshing();
        });
    }

    @Override
    public void reloadPages() {
        // The loading indicator is shown before the base class reloads; loadPage's callbacks hide
        // it again on success or failure.
        if (isViewAttached()) {
            getView().showLoading();
        }
        super.reloadPages();
    }

    @Override
    public void refresh() {
        // A refresh only updates the verified flag, and skips it while a page is loading; it does
        // not reload any pages.
        if (!isPageLoading()) {
            updateUserInfo();
        }
    }

    @Override
    public boolean hasCategories() {
        return categories != null && !categories.isEmpty();
    }

    @Override
    public void categoriesClicked() {
        if (isViewAttached()) {
            // The list may be null here when loading categories failed; hasCategories lets callers
            // check first.
            getView().showCategories(categories, userVerified);
        }
    }

    @Override
    public void setSelectedCategory(AdvertCategory category) {
        // a category with id -1 means no category filter
        selectedCategory = category.getId() != -1 ? category : null;
        // The selected flags are set on every entry by equals, so flags left from an earlier
        // choice are cleared.
        if (categories != null) {
            for (AdvertCategory cat : categories) {
                cat.setSelected(cat.equals(category));
            }
        }
        if (isViewAttached()) {
            // With no filter the title is the nav_bar_news string; otherwise it is the chosen
            // category's name.
            getView().setTitle(selectedCategory == null ? App.getContext().getString(R.string.nav_bar_news) : category.getName());
        }
        // A private category chosen by an unverified user does not reload, so the list keeps its
        // old items while the private-category screen is shown.
        if (userVerified || !category.isPrivate()) {
            reloadPages();
        } else {
            if (isViewAttached()) {
                getView().showPrivateCategories(category);
            }
        }
    }

    private void updateUserInfo() {
        userModel.getUserInfo(userInfo -> {
            // A reply without a user leaves the last known flag as it is.
            if (userInfo.getUser() != null) {
                userVerified = userInfo.getUser().getIsVerified();
            }
        }, throwable -> {
            handleError(throwable, true, null);
        });
    }

    private void loadCategories() {
        // A failed request is treated as a null list, so the categories button is still updated.
        advertModel.getCategories(this::onCategoriesLoaded, throwable -> {
            onCategoriesLoaded(null);
        });
    }

    private void onCategoriesLoaded(List<AdvertCategory> categories) {
        this.categories = categories;
        boolean hasCategories = hasCategories();
        if (hasCategories) {
            AdvertCategory newsCategory = new AdvertCategory(App.getContext().getString(R.string.advert_category_all));
            // This inserts into the list the model returned, so that list must be mutable; index 0
            // puts "all" first.
            this.categories.add(0, newsCategory);
            if (selectedCategory == null) {
                selectedCategory = newsCategory;
            } else {
                // This swaps the old selection for the equal instance in the new list, so the
                // selected flag lands on the entry the view shows.
                for (AdvertCategory category : categories) {
                    if (selectedCategory.equals(category)) {
                        selectedCategory = category;
                    }
                }
            }
            // This sets the flags, the title and the reload for the restored or default selection.
            setSelectedCategory(selectedCategory);
        }
        if (isViewAttached()) {
            getView().updateCategoriesButton();
        }
    }
}
