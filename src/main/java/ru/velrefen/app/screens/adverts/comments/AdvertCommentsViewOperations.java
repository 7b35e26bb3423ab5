package ru.velrefen.app.screens.adverts.comments;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.user.UserInfo;

interface AdvertCommentsViewOperations extends MVC.ViewOperations {

    void showUserInfo(UserInfo userInfo);

    void updateSendIcon(boolean enabled);

    void showCommentsLoading();

    void hideCommentsLoading();

    void updateNotificationsEnabled();

    void setCommentsEnabled(boolean enabled);

    /**
     * Puts a page of older comments above the shown ones; the first page replaces them and
     * scrolls to the newest.
     */
    void showCommentsPage(List<AdvertComment> comments, boolean replace, boolean scrollToEnd);

    void showEmptyScreen();

    void showAttachment(String filePath);

    /**
     * Shows the comment being written or edited, with its attachments.
     */
    void showNewComment(AdvertComment comment, boolean editing);

    void showAllComments(List<AdvertComment> comments);
}
