/*
 * Runs the comment screen of one advert: it fetches the advert, pages its comments into a local
 * cache, and handles writing, editing and deleting comments, their attachments and the advert's
 * notification switch, sending every result to the view. onTakeView starts independent loads of
 * properties, the file limit and user info, and setAdvertId must run before any comment work,
 * because every comment path needs cachedAdvert. newComment is the draft that the send icon and
 * the send and apply actions read. While editing, it is the same object as editingComment. A
 * request generation counter lets reloadComments throw away page results that arrive late. View
 * calls are mostly guarded by isViewAttached because the model callbacks are asynchronous.
 */
package ru.velrefen.app.screens.adverts.comments;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.AdvertModel;
import ru.velrefen.data.models.FileModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.AdvertModelOperations;
import ru.velrefen.domain.interactor.FileModelOperations;
import ru.velrefen.domain.models.AddCommentData;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.EditCommentData;
import ru.velrefen.domain.models.Properties;

class AdvertCommentsController<V extends AdvertCommentsViewOperations> extends BaseController<V> implements AdvertCommentsControllerOperations<V> {
    private static final int FIRST_PAGE = 0;
    /**
     * Number of comments asked for per page request; pages are counted from FIRST_PAGE upward.
     */
    private static final int PAGE_SIZE = 10;
    private final AdvertModelOperations advertModel;
    private final FileModelOperations fileModel;
    private Properties properties;
    private Advert cachedAdvert;
    /**
     * A copy of a cached comment while editing, or null while writing a new one. isEditingMode
     * depends only on this field.
     */
    private AdvertComment editingComment;
    private AdvertComment newComment;
    private List<AdvertComment> comments;
    /**
     * Holds 5 until the file parameters callback replaces it with the server limit.
     */
    private int maxCountFile = 5;
    /**
     * Set while a page request is in flight, so overlapping loadComments calls are dropped rather
     * than queued.
     */
    private boolean commentsLoading;
    private boolean hasMoreComments;
    private NotificationState notificationsState;
    private int currentCommentsPage;
    /**
     * Each page request captures this value. A result whose captured value no longer matches is
     * ignored, which discards pages requested before the last reload.
     */
    private int commentsRequestGeneration;

    AdvertCommentsController() {
        // Stays DISABLED until an advert is loaded or notifications are toggled.
        notificationsState = NotificationState.DISABLED;
        currentCommentsPage = FIRST_PAGE;
        advertModel = new AdvertModel();
        fileModel = new FileModel();
        newComment = new AdvertComment();
    }

    @Override
    public void onTakeView(V view, boolean isFirstTaking) {
        super.onTakeView(view, isFirstTaking);
        // These three loads are not chained, so properties may still be null when the advert
        // arrives in setAdvertId.
        loadProperties();
        loadFileProperties();
        loadUserInfo();
    }

    private void loadProperties() {
        new PropertiesModel().getProperties(result -> properties = result, this::handleError);
    }

    private void loadFileProperties() {
        new PropertiesModel().getFileParams(result -> maxCountFile = result.getMaxFilesCount(), this::handleError);
    }

    private void loadUserInfo() {
        new UserModel().getUserInfo(result -> {
            if (isViewAttached()) {
                getView().showUserInfo(result);
                // Refreshes the send icon for whatever draft exists at the moment the user info
                // arrives.
                getView().updateSendIcon(isCommentValid());
            }
        }, this::handleError);
    }

    /**
     * Shared failure callback for loading, sending, editing, deleting, toggling and downloading.
     * It always hides the comments progress as well as reporting the error.
     */
    private void showLoadingError(ModelError modelError) {
        handleError(modelError);
        if (isViewAttached()) {
            getView().hideCommentsLoading();
        }
    }

    @Override
    public void setAdvertId(long advertId) {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        advertModel.getAdvert(advertId, result -> {
            cachedAdvert = result;
            // Only properties that are loaded and explicitly disable client notifications give
            // DISABLED. If properties are null or the feature is enabled, the state follows the
            // advert's own flag through updateNotificationState.
            if (properties != null && !properties.isNewsCommentNotificationClientEnable()) {
                notificationsState = NotificationState.DISABLED;
            } else {
                updateNotificationState();
            }
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().updateNotificationsEnabled();
                getView().setCommentsEnabled(result.isCommentsAvailable());
            }
            // Runs after cachedAdvert is set, so loadComments gets past its null guard.
            reloadComments();
        }, this::handleError);
    }

    @Override
    public void reloadComments() {
        // Clears the in-flight flag so the fresh first-page request is not blocked; the older
        // request is then dropped by the generation check.
        currentCommentsPage = FIRST_PAGE;
        commentsLoading = false;
        commentsRequestGeneration++;
        loadComments(true);
    }

    @Override
    public void loadComments(boolean showProgress) {
        // Does nothing until setAdvertId has stored an advert.
        if (cachedAdvert == null) {
            return;
        }
        if (!commentsLoading) {
            if (showProgress && isViewAttached()) {
                getView().showCommentsLoading();
            }
            commentsLoading = true;
            final int generation = commentsRequestGeneration;
            advertModel.getComments(cachedAdvert.getId(), currentCommentsPage, PAGE_SIZE, (resultComments, hasMore) -> {
                if (generation != commentsRequestGeneration) {
                    return;
                }
                commentsLoading = false;
                // A null or empty page counts as the end of the comments. hasMoreComments is only
                // taken from the server when the page has items.
                if (resultComments != null && !resultComments.isEmpty()) {
                    hasMoreComments = hasMore;
                    if (comments == null) {
                        comments = new ArrayList<>();
                    }
                    // The first page replaces the cache, and later pages add to it.
                    if (currentCommentsPage == FIRST_PAGE) {
                        comments.clear();
                    }
                    // each page is reversed and prepended to the cached list
                    List<AdvertComment> pageComments = new ArrayList<>();
                    // Example: page 0 returning A, B, C caches C, B, A; page 1 returning D, E then
                    // makes the cache E, D, C, B, A, so older pages end up at the front.
                    for (int i = resultComments.size() - 1; i >= 0; i--) {
                        AdvertComment comment = resultComments.get(i);
                        pageComments.add(comment);
                    }
                    comments.addAll(0, pageComments);
                    if (isViewAttached()) {
                        if (showProgress) {
                            getView().hideCommentsLoading();
                        }
                        // The view gets only this page, and both flags are true only for the first
                        // page.
                        getView().showCommentsPage(pageComments, currentCommentsPage == FIRST_PAGE, currentCommentsPage == FIRST_PAGE);
                    }
                    // The page index advances only after a non-empty page, so an empty or failed
                    // response leaves it where it was.
                    currentCommentsPage++;
                } else {
                    hasMoreComments = false;
                    if (isViewAttached()) {
                        getView().hideCommentsLoading();
                        // An empty later page just ends paging and keeps the comments already
                        // shown.
                        if (currentCommentsPage == FIRST_PAGE) {
                            getView().showEmptyScreen();
                        }
                    }
                }
            }, commentError -> {
                if (generation != commentsRequestGeneration) {
                    return;
                }
                // The page index is not advanced on error, so the next loadComments asks for the
                // same page again.
                commentsLoading = false;
                showLoadingError(commentError);
            });
        }
    }

    @Override
    public void sendComment() {
        // TextUtils.isEmpty does not trim, so text made only of spaces passes this check, even
        // though isCommentValid treats it as invalid for the send icon.
        boolean emptyText = TextUtils.isEmpty(newComment.getText());
        boolean attachmentsAbsent = !(newComment.getAttachments() != null
                && !newComment.getAttachments().isEmpty());
        if (emptyText && attachmentsAbsent) {
            //nothing to send
            return;
        }
        createComment();
    }

    @Override
    public void applyComment() {
        boolean emptyText = TextUtils.isEmpty(newComment.getText());
        boolean attachmentsAbsent = !(newComment.getAttachments() != null
                && !newComment.getAttachments().isEmpty());
        if (emptyText && attachmentsAbsent) {
            //nothing to send
            return;
        }
        // Goes through the edit path; the draft here is the copy set up by setEditingCommentId.
        updateComment();
    }

    private void createComment() {
        if (isViewAttached()) {
            getView().hideKeyboard();
            getView().showLoadingDialog();
        }
        // Needs cachedAdvert to be set; it is read without a null check.
        AddCommentData commentData = new AddCommentData(cachedAdvert.getId());
        commentData.setText(newComment.getText());
        List<AttachedFile> filesAdded = newComment.getAttachments();
        advertModel.addComment(filesAdded, commentData, this::onCommentLoaded, this::showLoadingError);
    }

    private void updateComment() {
        if (isViewAttached()) {
            getView().hideKeyboard();
            getView().showLoadingDialog();
        }
        EditCommentData commentData = new EditCommentData();
        commentData.setText(newComment.getText());
        // Attachments whose Uri has a non-empty path are treated as local files to upload. The
        // rest are sent only by id, as files the comment already has.
        List<AttachedFile> filesAdded = new ArrayList<>();
        List<Long> fileIds = new ArrayList<>();
        for (AttachedFile fileData : newComment.getAttachments() != null ? newComment.getAttachments() : new ArrayList<AttachedFile>()) {
            if (!TextUtils.isEmpty(fileData.getUri().getPath())) {
                filesAdded.add(fileData);
            } else {
                fileIds.add(fileData.getId());
            }
        }
        commentData.setFileIds(fileIds);
        advertModel.editComment(newComment.getId(), filesAdded, commentData, this::onCommentLoaded, this::showLoadingError);
    }

    private void onCommentLoaded(AdvertComment createdComment) {
        // Any negative id leaves edit mode and starts a fresh empty draft. Then the list is
        // reloaded from the first page so the created or edited comment shows up.
        setEditingCommentId(-1L);
        if (isViewAttached()) {
            getView().hideLoadingDialog();
        }
        reloadComments();
    }

    @Override
    public NotificationState getNotificationsState() {
        return notificationsState;
    }

    @Override
    public void setNotificationsEnabled(boolean enable) {
        if (cachedAdvert != null) {
            if (isViewAttached()) {
                getView().showLoadingDialog();
            }
            advertModel.advertToggleNotifications(cachedAdvert.getId(), enable, () -> {
                // The local flag and the state change only after the server confirms. On failure,
                // the earlier state stays.
                cachedAdvert.setNotificationsEnable(enable);
                updateNotificationState();
                if (isViewAttached()) {
                    getView().hideLoadingDialog();
                    getView().updateNotificationsEnabled();
                }
            }, this::showLoadingError);
        }
    }

    @Override
    public List<AttachedFile> getAddedPhotos() {
        return newComment.getAttachments();
    }

    @Override
    public void downloadAttachment(AttachedFile file) {
        getView().showLoadingDialog();
        fileModel.downloadFile(file.getUrl(), file.getName(), result -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showAttachment(result);
            }
        }, this::showLoadingError);
    }

    @Override
    public void removeAttachedPhoto(AttachedFile removedFile) {
        if (newComment.getAttachments() != null) {
            // Removal uses AttachedFile equality through List.remove; a file that is not in the
            // list leaves the draft unchanged but still redraws it.
            newComment.getAttachments().remove(removedFile);
            if (isViewAttached()) {
                getView().showNewComment(newComment, editingComment != null);
                getView().updateSendIcon(isCommentValid());
            }
        }
    }

    @Override
    public void onDeleteClicked(long commentId) {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        advertModel.deleteAdvertComment(commentId, result -> {
            // A deleted comment stays in the list marked as removed with no reason, rather than
            // being taken out.
            for (AdvertComment comment : comments != null ? comments : new ArrayList<AdvertComment>()) {
                if (comment.getId() == commentId) {
                    comment.setRemoved(true);
                    comment.setRemoveReason(null);
                    break;
                }
            }
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                // The whole cached list is sent again so the removed mark is displayed.
                if (comments != null && !comments.isEmpty()) {
                    getView().showAllComments(comments);
                } else {
                    getView().showEmptyScreen();
                }
            }
        }, this::showLoadingError);
    }

    @Override
    public boolean isEditingMode() {
        return editingComment != null;
    }

    @Override
    public void setEditingCommentId(long commentId) {
        // A non-negative id looks up the cached comment. If the id is not found, the current draft
        // and mode are kept, but the draft is still redrawn below.
        if (-1 < commentId) {
            AdvertComment editAdvertComment = getEditingCommentSource(commentId);
            if (editAdvertComment != null) {
                // The draft is a copy, so unsaved changes never touch the cached list. After a
                // save, the list is refreshed by the reload.
                editingComment = new AdvertComment(editAdvertComment);
                newComment = editingComment;
            }
        } else {
            editingComment = null;
            newComment = new AdvertComment();
            if (isViewAttached()) {
                // Reads cachedAdvert without a null check, so leaving edit mode needs an advert to
                // be loaded.
                getView().setCommentsEnabled(cachedAdvert.isCommentsAvailable());
            }
        }
        if (isViewAttached()) {
            getView().showNewComment(newComment, editingComment != null);
        }
    }

    @Override
    public void setChatOpened() {
        // Stored in the LocalRepository singleton, so code outside this controller can read
        // whether the chat is open.
        LocalRepository.getInstance().setIsChatOpened(true);
    }

    @Override
    public void setChatClosed() {
        LocalRepository.getInstance().setIsChatOpened(false);
    }

    @Override
    public int getMaxCountFile() {
        return maxCountFile;
    }

    @Override
    public void setNewRequestCommentText(String commentText) {
        newComment.setText(commentText);
        if (isViewAttached()) {
            getView().updateSendIcon(isCommentValid());
        }
    }

    @Override
    public void uploadAttachment(Uri uri) {
        // A new attachment has only a Uri. updateComment uses that Uri's path to tell it apart
        // from files the comment already has.
        AttachedFile fileData = new AttachedFile();
        fileData.setUri(uri);
        newComment.addAttachment(fileData);
        if (isViewAttached()) {
            getView().updateSendIcon(isCommentValid());
        }
    }

    @Override
    public List<AdvertComment> getCachedComments() {
        return comments;
    }

    private AdvertComment getEditingCommentSource(long commentId) {
        // Needs at least one page to have been loaded, because comments is iterated without a null
        // check.
        for (AdvertComment comment : comments) {
            if (comment.getId() == commentId) {
                return comment;
            }
        }
        return null;
    }

    @Override
    public boolean canLoadMoreComments() {
        // True only when some comments are cached and the last non-empty page reported that more
        // exist.
        return !(comments == null || comments.size() <= 0) && hasMoreComments;
    }

    private boolean isCommentValid() {
        String commentText = newComment.getText();
        List<AttachedFile> commentPhotoList = newComment.getAttachments();
        // Example: text "  " trims to empty, so without attachments the draft is invalid; a single
        // attachment makes it valid even with no text.
        return ((commentPhotoList != null && !commentPhotoList.isEmpty()))
                || (commentText != null && !TextUtils.isEmpty(commentText.trim()));
    }

    private void updateNotificationState() {
        // With no advert loaded yet, the state falls back to OFF.
        if (cachedAdvert == null || !cachedAdvert.isNotificationsEnable()) {
            notificationsState = NotificationState.OFF;
        } else {
            notificationsState = NotificationState.ON;
        }
    }

    /**
     * DISABLED means the properties switch the feature off for clients. ON and OFF follow the
     * advert's own notification flag.
     */
    public enum NotificationState {
        ON, OFF, DISABLED
    }

}
