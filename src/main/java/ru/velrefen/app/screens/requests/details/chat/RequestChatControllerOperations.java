/*
 * Lists the calls the chat view makes on its controller. They cover loading and reloading comment
 * pages, marking the chat open or closed, keeping the draft text and its photos, sending,
 * uploading picked photos, downloading attachments and remembering a new photo path.
 */
package ru.velrefen.app.screens.requests.details.chat;

import android.net.Uri;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.RequestComment;

/**
 * Controller of a request's chat.
 */
interface RequestChatControllerOperations<V extends RequestChatViewOperations> extends MVC.ControllerOperations<V> {

    void loadPage();

    void reloadComments();

    /**
     * The fragment calls this with both flags false each time the comment list is scrolled up to
     * its top while hasMoreComments is true.
     */
    void loadComments(boolean forceReload, boolean isNewPage);

    void setChatOpened();

    void setChatClosed();

    void saveAttachmentFile(AttachedFile attachedFile);

    AttachedFile getAttachmentFile();

    /**
     * The fragment subtracts the size of getAddedPhotos from this to get how many photos the
     * picker may still return.
     */
    int getMaxCountFile();

    List<AttachedFile> getAddedPhotos();

    void removeAttachedPhoto(AttachedFile attachedFile);

    void downloadAttachment(AttachedFile attachedFile);

    void setRequestId(long requestId);

    void sendComment();

    void uploadAttachment(Uri uri);

    void setNewRequestCommentText(String text);

    void setNewPhotoPath(String path);

    String getNewPhotoPath();

    List<RequestComment> getCachedComments();

    boolean hasMoreComments();
}
