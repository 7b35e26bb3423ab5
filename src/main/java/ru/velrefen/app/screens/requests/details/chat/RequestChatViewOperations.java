package ru.velrefen.app.screens.requests.details.chat;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.RequestComment;

/**
 * View of a request's chat: the loaded comments, the draft and its attachments.
 */
interface RequestChatViewOperations extends MVC.ViewOperations {

    void updateSendIcon(boolean enabled);

    void showCommentsLoading();

    void hideCommentsLoading();

    /**
     * A page of comments, oldest first. The first page replaces the list; later pages go above.
     */
    void showCommentsPage(List<RequestComment> comments, int page, boolean isNewPage);

    void showAttachments(List<AttachedFile> attachments);

    /**
     * Opens a downloaded file, given its local path.
     */
    void showAttachment(String path);

    void setCommentsEnabled(boolean enabled);

    /**
     * Shows the draft comment in the input.
     */
    void showNewComment(RequestComment comment);

    void showAllComments(List<RequestComment> comments, boolean scrollToEnd);
}
