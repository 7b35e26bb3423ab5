/*
 * This is the contract the comments activity uses to forward input to its controller. It also
 * reads back editing mode, added photos, the photo limit and notification state, while results
 * reach the view through AdvertCommentsViewOperations.
 */
package ru.velrefen.app.screens.adverts.comments;

import android.net.Uri;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AttachedFile;

interface AdvertCommentsControllerOperations<V extends AdvertCommentsViewOperations> extends MVC.ControllerOperations<V> {

    void setAdvertId(long advertId);

    void reloadComments();

    /**
     * The activity calls this with false when the list is scrolled to its top and
     * canLoadMoreComments() is true.
     */
    void loadComments(boolean showProgress);

    void sendComment();

    void applyComment();

    AdvertCommentsController.NotificationState getNotificationsState();

    void setNotificationsEnabled(boolean enable);

    List<AttachedFile> getAddedPhotos();

    void downloadAttachment(AttachedFile file);

    void removeAttachedPhoto(AttachedFile file);

    void onDeleteClicked(long commentId);

    boolean isEditingMode();

    /**
     * Starts editing the comment; a negative id leaves editing and starts a new comment.
     */
    void setEditingCommentId(long commentId);

    void setChatOpened();

    void setChatClosed();

    /**
     * Upper bound on photos per comment; the activity subtracts the photos already added to size
     * the picker.
     */
    int getMaxCountFile();

    void setNewRequestCommentText(String commentText);

    void uploadAttachment(Uri uri);

    List<AdvertComment> getCachedComments();

    boolean canLoadMoreComments();
}
