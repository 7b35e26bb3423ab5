/*
 * Contract for adverts and their comments. It covers paged advert lists (getNews), single adverts,
 * categories, and adding, editing and deleting comments. It also has a per-advert notification
 * switch. No operation returns a value: results arrive through the listener passed with the call,
 * and failures go through OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AddCommentData;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.EditCommentData;

public interface AdvertModelOperations extends MVC.ModelOperations {

    interface ActualAdvertsListener {
        /**
         * Each page of adverts arrives with a hasMore flag. It goes with the page and size that
         * getNews was called with.
         */
        void onActualAdvertsLoaded(List<Advert> adverts, boolean hasMore);
    }

    /**
     * categoryId is a boxed Long and can be null, unlike the primitive ids used elsewhere in this
     * interface.
     */
    void getNews(Long categoryId, int page, int size, ActualAdvertsListener listener, OnErrorListener errorListener);

    interface AdvertListener {
        void onAdvertLoaded(Advert advert);
    }

    void getAdvert(long advertId, AdvertListener listener, OnErrorListener errorListener);

    interface CategoriesListener {
        void onCategoriesLoaded(List<AdvertCategory> categories);
    }

    void getCategories(CategoriesListener listener, OnErrorListener errorListener);

    interface CategoryListener {
        void onCategoryLoaded(AdvertCategory category);
    }

    void getCategory(long id, CategoryListener listener, OnErrorListener errorListener);

    interface CommentsListener {
        /**
         * This callback name breaks the on...Loaded pattern of the sibling listeners, so
         * implementations must override it exactly as spelled.
         */
        void onCommentsListener(List<AdvertComment> comments, boolean hasMore);
    }

    void getComments(long newsId, int page, int size, CommentsListener listener, OnErrorListener errorListener);

    interface AddAdvertCommentListener {
        void onAdvertCommentAdded(AdvertComment comment);
    }

    /**
     * addComment and editComment both answer through AddAdvertCommentListener, so one
     * implementation can handle the returned comment in both cases.
     */
    void addComment(List<AttachedFile> files, AddCommentData data, AddAdvertCommentListener listener, OnErrorListener errorListener);

    /**
     * The comment id is passed separately from EditCommentData, together with the files to attach.
     */
    void editComment(long commentId, List<AttachedFile> files, EditCommentData data, AddAdvertCommentListener listener, OnErrorListener errorListener);

    interface DeleteAdvertCommentListener {
        /**
         * Only the id of the removed comment comes back, not the comment itself.
         */
        void onAdvertCommentDeleted(long commentId);
    }

    void deleteAdvertComment(long commentId, DeleteAdvertCommentListener listener, OnErrorListener errorListener);

    /**
     * Unlike the other operations, success here goes through the generic OnSuccessListener instead
     * of a listener declared in this interface.
     */
    void advertToggleNotifications(long advertId, boolean enabled, OnSuccessListener listener, OnErrorListener errorListener);
}
