/*
 * Comments on a request: a paged list, creating a comment, and uploading an attachment to a
 * comment by id.
 */
package ru.velrefen.domain.interactor;

import android.net.Uri;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RequestComment;

public interface RequestCommentModelOperations extends MVC.ModelOperations {

    interface CommentsListener {
        void onCommentsLoaded(List<RequestComment> comments, boolean hasMore);
    }

    /**
     * hasMore comes with each page selected by page and size.
     */
    void getComments(long requestId, int page, int size, CommentsListener listener, OnErrorListener errorListener);

    interface CommentListener {
        void onCommentCreated(RequestComment comment);
    }

    void createComment(RequestComment comment, CommentListener listener, OnErrorListener errorListener);

    /**
     * The attachment is an Android Uri tied to an existing comment id. It is sent separately from
     * createComment, and success carries no data.
     */
    void uploadAttachment(long commentId, Uri uri, OnSuccessListener listener, OnErrorListener errorListener);
}
