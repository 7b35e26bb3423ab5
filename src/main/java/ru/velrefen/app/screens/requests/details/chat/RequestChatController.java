/*
 * Runs a request's chat screen: it fetches the request once by its id, pages in its comments and
 * links them as a doubly linked list, and builds a draft comment from text and attached files.
 * getRequestInfo decides whether comments must be fetched or only redrawn from the cache, and
 * loadComments puts each fetched page in front of what is already held. Sending creates the
 * comment first, then uploads the queued files one at a time against its id, and resetComment
 * clears the draft and reloads from the first page. setRequestId must be called before loadPage,
 * because every fetch uses cachedRequestId.
 */
package ru.velrefen.app.screens.requests.details.chat;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.FileModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.RequestCommentModel;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.domain.interactor.FileModelOperations;
import ru.velrefen.domain.interactor.RequestCommentModelOperations;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.RequestComment;
import ru.velrefen.helpers.AnalyticsHelper;

class RequestChatController<V extends RequestChatViewOperations> extends BaseController<V>
        implements RequestChatControllerOperations<V> {

    /**
     * Number of comments asked for in each getComments call.
     */
    private static final int COMMENTS_ON_PAGE = 10;
    static final int FIRST_PAGE = 0;

    /**
     * A value of -1 means no id has been set, and while it holds getRequestInfo does nothing.
     */
    private long cachedRequestId = -1;
    private Request cachedRequest;
    /**
     * Files queued for the next comment; uploadAttachments removes each one after its upload
     * succeeds, and resetComment empties the list.
     */
    private final List<AttachedFile> attachments = new ArrayList<>();

    /**
     * Stays null until the first page arrives; getRequestInfo uses null to choose between fetching
     * comments and redrawing this cache.
     */
    private List<RequestComment> comments;
    /**
     * Lets only one getComments call run at a time; a loadComments call made while it is set is
     * dropped, not queued.
     */
    private boolean commentsLoading;
    private boolean hasMoreComments;
    private String newPhotoPath;

    private int maxCountFile = 5;//параметры файлов из PropertiesModel
    private AttachedFile attachedFile = null;

    /**
     * Index of the next page to fetch; it moves forward only on success and is set back to 0 by
     * reloadComments and resetComment.
     */
    private int currentCommentsPage = FIRST_PAGE;
    private final RequestCommentModelOperations requestCommentModel = new RequestCommentModel();
    private final RequestModelOperations requestModel = new RequestModel();
    private final FileModelOperations fileModel = new FileModel();
    private RequestComment newComment = new RequestComment();
    /**
     * Id of a comment already created on the server whose files are not all uploaded yet; while it
     * is not -1, sendComment resumes the uploads instead of creating the comment a second time.
     */
    private long sentCommentId = -1;

    @Override
    public void onTakeView(V view, boolean isRecreated) {
        super.onTakeView(view, isRecreated);

        // The limit is fetched again on each attach, and maxCountFile keeps its previous value (5
        // at first) until the callback runs.
        loadFileProperties();

        if (isViewAttached()) {
            getView().updateSendIcon(false);
        }
    }

    private void loadFileProperties() {
        PropertiesModel propertiesModel = new PropertiesModel();
        propertiesModel.getFileParams(fileParams -> maxCountFile = fileParams.getMaxFilesCount(), this::handleError);
    }

    @Override
    public void loadPage() {
        // The request is fetched only once, so later calls, for example after the view is
        // recreated, do not fetch it again.
        if (cachedRequest == null) {
            getRequestInfo();
        }
    }

    @Override
    public void reloadComments() {
        // Resetting to the first page makes the success callback clear the cached list before
        // filling it.
        currentCommentsPage = 0;
        loadComments(true, true);
    }

    @Override
    public void loadComments(boolean forceReload, boolean isNewPage) {
        if (!commentsLoading) {
            if (forceReload && isViewAttached()) {
                getView().showCommentsLoading();
            }
            commentsLoading = true;

            requestCommentModel.getComments(cachedRequestId, currentCommentsPage, COMMENTS_ON_PAGE, (requestComments, hasMore) -> {
                commentsLoading = false;
                hasMoreComments = hasMore;
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                // The first page replaces the cached list; any later page extends it.
                if (currentCommentsPage == FIRST_PAGE) {
                    comments.clear();
                }
                List<RequestComment> responseComments = new ArrayList<>();
                // The page is reversed and inserted at index 0, so a page [a, b, c] lands in front
                // of the held comments as [c, b, a].
                for (int i = requestComments.size() - 1; i >= 0; i--) {
                    responseComments.add(requestComments.get(i));
                }
                comments.addAll(0, responseComments);

                // Only the new entries plus one more index are relinked, and that extra index is
                // the first comment held before this page. With 3 new and 5 old comments, i runs
                // from 0 to 3: i = 2 points its next at the old head, and i = 3 points the old
                // head's prev at the last new comment. The break handles a first page, where
                // nothing older follows.
                for (int i = 0; i < responseComments.size() + 1; i++) {
                    if (i >= comments.size()) {
                        break;
                    }
                    if (i < comments.size() - 1) {
                        comments.get(i).setNext(comments.get(i + 1));
                    }
                    if (i > 0) {
                        comments.get(i).setPrev(comments.get(i - 1));
                    }
                }

                if (isViewAttached()) {
                    if (forceReload) {
                        getView().hideCommentsLoading();
                    }
                    getView().showCommentsPage(responseComments, currentCommentsPage, isNewPage);
                }

                // Advanced only on success, so a failed page is requested again with the same
                // index.
                currentCommentsPage++;
            }, error -> {
                handleError(error);
                // Cleared on failure as well, so that the next loadComments call can retry.
                commentsLoading = false;
                if (isViewAttached() && forceReload) {
                    getView().hideCommentsLoading();
                }
            });
        }
    }

    @Override
    public void setChatOpened() {
        LocalRepository.getInstance().setIsChatOpened(true);
    }

    @Override
    public void setChatClosed() {
        LocalRepository.getInstance().setIsChatOpened(false);
    }

    @Override
    public void saveAttachmentFile(AttachedFile newAttachedFile) {
        attachedFile = newAttachedFile;
    }

    @Override
    public AttachedFile getAttachmentFile() {
        return this.attachedFile;
    }

    @Override
    public int getMaxCountFile() {
        return maxCountFile;
    }

    @Override
    public List<AttachedFile> getAddedPhotos() {
        return attachments;
    }

    @Override
    public void removeAttachedPhoto(AttachedFile attachedFile) {
        if (attachments != null) {
            attachments.remove(attachedFile);
            if (isViewAttached()) {
                getView().showAttachments(attachments);
                getView().updateSendIcon(isNewCommentValid());
            }
        }
    }

    @Override
    public void downloadAttachment(AttachedFile attachedFile) {
        // The dialog is closed by the success callback, or by showLoadingError if the download
        // fails.
        getView().showLoadingDialog();

        String name = attachedFile.getName();
        fileModel.downloadFile(attachedFile.getUrl(), name, file -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().showAttachment(file);
            }
        }, e -> showLoadingError(e.getMessage()));
    }

    @Override
    public void setRequestId(long requestId) {
        this.cachedRequestId = requestId;
    }

    @Override
    public void sendComment() {
        // Does nothing when the draft has neither non-blank text nor an attached file.
        if (isNewCommentValid()) {
            AnalyticsHelper.sendEvent("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                    "ticket: \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0432 \u0447\u0430\u0442\u0435 \u0437\u0430\u044f\u0432\u043a\u0438",
                    String.valueOf(cachedRequestId));
            newComment.setTicketId(cachedRequestId);
            getView().hideKeyboard();
            getView().showLoadingDialog(App.getContext().getString(R.string.comment_sending));
            // A comment from an earlier send whose uploads stopped partway: only the remaining
            // files are sent.
            if (sentCommentId != -1) {
                uploadAttachments(sentCommentId);
            } else {
                requestCommentModel.createComment(newComment, this::onCommentSent, this::handleError);
            }
        }
    }

    @Override
    public void uploadAttachment(Uri uri) {
        AttachedFile file = new AttachedFile();
        file.setUri(uri);
        attachments.add(file);
        if (isViewAttached()) {
            getView().updateSendIcon(isNewCommentValid());
        }
    }

    @Override
    public void setNewRequestCommentText(String text) {
        newComment.setMessage(text);
        // The send icon is refreshed on every text change, so it follows isNewCommentValid.
        getView().updateSendIcon(isNewCommentValid());
    }

    @Override
    public void setNewPhotoPath(String mCurrentPhotoPath) {
        newPhotoPath = mCurrentPhotoPath;
    }

    @Override
    public String getNewPhotoPath() {
        return newPhotoPath;
    }

    @Override
    public List<RequestComment> getCachedComments() {
        return comments;
    }

    @Override
    public boolean hasMoreComments() {
        return hasMoreComments;
    }

    private void getRequestInfo() {
        if (cachedRequestId != -1) {
            requestModel.getRequestInfo(cachedRequestId, request -> {
                cachedRequest = request;
                // The request's own flag decides whether the view allows writing new comments.
                boolean enableAddNewComment = request.getAbleClientChat();
                if (isViewAttached()) {
                    getView().setCommentsEnabled(enableAddNewComment);
                }

                // On a later request fetch with comments already cached, the draft and the whole
                // list are redrawn without a network call.
                if (comments != null) {
                    if (isViewAttached()) {
                        getView().showNewComment(newComment);
                        getView().showAllComments(comments, false);
                    }
                } else {
                    loadComments(true, false);
                }
            }, this::handleError);
        }
    }

    private void onCommentSent(RequestComment comment) {
        // The id is stored before any upload, so if an upload fails the next sendComment resumes
        // with this comment.
        sentCommentId = comment.getId();
        if (attachments.isEmpty()) {
            resetComment();
        } else {
            uploadAttachments(comment.getId());
        }
    }

    private void uploadAttachments(long commentId) {
        if (!attachments.isEmpty()) {
            // Uploads the first queued file, removes it on success and recurses, so files go up
            // one after another. On error the rest stay queued and sentCommentId is kept.
            requestCommentModel.uploadAttachment(commentId, attachments.get(0).getUri(), () -> {
                attachments.remove(attachments.get(0));
                uploadAttachments(commentId);
            }, this::handleError);
        } else {
            resetComment();
        }
    }

    /**
     * Clears the draft, the pending comment id and the queue once the comment and all its files
     * are sent.
     */
    private void resetComment() {
        newComment = new RequestComment();
        sentCommentId = -1;
        attachments.clear();
        if (isViewAttached()) {
            getView().hideLoadingDialog();
            getView().showNewComment(newComment);
            getView().showAttachments(attachments);
            getView().updateSendIcon(isNewCommentValid());
            // The page index is reset and the list reloaded only when a view is attached.
            currentCommentsPage = 0;

            // The loading indicator is shown only when no comments are held yet; otherwise the
            // first page is reloaded quietly.
            loadComments(comments == null || comments.size() == 0, true);
        }
    }

    private void showLoadingError(String error) {
        if (isViewAttached()) {
            getView().hideLoadingDialog();
            getView().showIconMessage(error);
        }
    }

    private boolean isNewCommentValid() {
        String comment = newComment.getMessage();
        // Valid when any file is attached or the trimmed text is not empty; for example, "  " with
        // no files is invalid.
        return !attachments.isEmpty() || comment != null && !TextUtils.isEmpty(comment.trim());
    }
}
