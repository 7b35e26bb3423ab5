/*
 * The activity only displays state and forwards input: typing, attaching, sending, cancelling an
 * edit, the notifications menu item and the edit or delete choice all go to the controller created
 * at the end of onCreate. The controller answers through the AdvertCommentsViewOperations methods,
 * which fill the list, the input panel, the send button and the progress. Listeners are attached
 * before the controller exists but read it only when they fire. The controller is told when the
 * screen comes to the foreground and leaves it, and it is released in onDestroy.
 */
package ru.velrefen.app.screens.adverts.comments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.AttachmentsAdapter;
import ru.velrefen.app.screens.fullscreenimage.FullScreenImageActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityAdvertCommentsBinding;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.helpers.MediaHelper;
import ru.velrefen.helpers.StringsHelper;

/**
 * Comments of a news item: the thread (older pages load when scrolled to the top), a field to
 * write a comment with photos, editing and deleting of a comment, and the switch for
 * notifications about new comments.
 */
public class AdvertCommentsActivity extends AppActivity implements AdvertCommentsViewOperations {

    public static final String ARG_ADVERT = "AdvertCommentsActivity.ARG_ADVERT";
    /**
     * Request code of the image picker; onActivityResult acts on results with this code only.
     */
    private static final int PICK_PHOTOS_REQUEST = 1240;

    private ActivityAdvertCommentsBinding binding;
    private AdvertCommentsControllerOperations<AdvertCommentsViewOperations> controller;
    private AdvertCommentsAdapter commentsAdapter;
    /**
     * Strip of photos attached to the draft comment; after each add or remove it is refilled from
     * controller.getAddedPhotos().
     */
    private AttachmentsAdapter newCommentAttachmentsAdapter;
    /**
     * Set while the field is filled from code, so that the text is not sent back to the controller.
     */
    private boolean fillingInput;

    @Override
    public View getLayoutView() {
        binding = ActivityAdvertCommentsBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.advert_comments_title));
        // Any way back reloads the news item, so that its comment count is current.
        setResult(Activity.RESULT_OK);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.commentsList.setLayoutManager(layoutManager);
        // The long-tap callback only fires for the user's own comments, since the adapter sets it
        // on those rows only. Attachment taps are sent to the controller, which answers through
        // showAttachment().
        commentsAdapter = new AdvertCommentsAdapter(getLayoutInflater(), this::showCommentActions,
                file -> controller.downloadAttachment(file));
        binding.commentsList.setAdapter(commentsAdapter);
        binding.commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // An older page is asked for only while scrolling upward (dy < 0) once the list
                // can scroll up no further and the controller reports more pages. The page comes
                // back through showCommentsPage with replace false.
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && controller.canLoadMoreComments()) {
                    controller.loadComments(false);
                }
            }
        });

        binding.newCommentAttachments.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        newCommentAttachmentsAdapter = new AttachmentsAdapter(getLayoutInflater(), true);
        newCommentAttachmentsAdapter.setOnImageRemoveClickListener(file -> {
            // The removal is followed by re-reading the list from the controller, which also hides
            // the strip once the last photo is gone.
            controller.removeAttachedPhoto(file);
            showNewCommentAttachments(controller.getAddedPhotos());
        });
        binding.newCommentAttachments.setAdapter(newCommentAttachmentsAdapter);

        binding.commentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set by showNewComment() is skipped here, so only the user's typing reaches
                // the controller.
                if (!fillingInput) {
                    controller.setNewRequestCommentText(s.toString());
                }
            }
        });
        binding.attachButton.setOnClickListener(v -> {
            List<AttachedFile> added = controller.getAddedPhotos();
            // Free slots are the limit minus the photos already added, with a null list counted as
            // zero. With a limit of 5 and 3 added, the picker may return 2; with 5 added, free is
            // 0 and the too-many-photos message shows.
            int free = controller.getMaxCountFile() - (added == null ? 0 : added.size());
            if (free > 0) {
                MediaHelper.imagePicker(this, PICK_PHOTOS_REQUEST, free);
            } else {
                showIconMessage(getString(R.string.text_error_too_many_photos, controller.getMaxCountFile()));
            }
        });
        binding.sendButton.setOnClickListener(v -> {
            // One button serves both cases: in editing mode it saves the edited comment, otherwise
            // it sends a new one.
            if (controller.isEditingMode()) {
                controller.applyComment();
            } else {
                controller.sendComment();
            }
        });
        // A negative id leaves editing mode and returns to a new comment.
        binding.cancelEditingButton.setOnClickListener(v -> controller.setEditingCommentId(-1L));

        controller = new AdvertCommentsController<>();
        // The flag tells the controller whether the activity is being recreated from a saved
        // state.
        controller.onTakeView(this, savedInstanceState != null);
        Advert advert = getIntent().getParcelableExtra(ARG_ADVERT);
        // Without the extra, no advert id is passed to the controller.
        if (advert != null) {
            controller.setAdvertId(advert.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with setChatClosed() in onPause, so the controller knows whether the thread is in
        // front.
        controller.setChatOpened();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.setChatClosed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this view from the controller; no view callbacks should be expected after this.
        controller.onLossView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advert_comments_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem notifications = menu.findItem(R.id.comments_notifications);
        AdvertCommentsController.NotificationState state = controller.getNotificationsState();
        // DISABLED hides the item. ON shows the title for turning notifications off, and any other
        // state shows the title for turning them on.
        notifications.setVisible(state != AdvertCommentsController.NotificationState.DISABLED);
        notifications.setTitle(state == AdvertCommentsController.NotificationState.ON
                ? R.string.advert_comments_notifications_off : R.string.advert_comments_notifications_on);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.comments_notifications) {
            // Toggles: ON asks to disable, any other state asks to enable. The menu is redrawn
            // when the controller calls updateNotificationsEnabled().
            controller.setNotificationsEnabled(controller.getNotificationsState() != AdvertCommentsController.NotificationState.ON);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTOS_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The picker hands back its URIs under this key; each one is uploaded on its own.
            ArrayList<Uri> photos = data.getParcelableArrayListExtra("photo_path_list");
            if (photos != null) {
                for (Uri photo : photos) {
                    controller.uploadAttachment(photo);
                }
            }
            // The strip is refreshed even when no URIs came back, showing whatever the controller
            // holds after the upload calls.
            showNewCommentAttachments(controller.getAddedPhotos());
        }
    }

    private void showCommentActions(AdvertComment comment) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.advert_comment_edit), getString(R.string.advert_comment_delete)},
                        (dialog, which) -> {
                            // Index 0 is the first item, edit; any other index is delete.
                            if (which == 0) {
                                controller.setEditingCommentId(comment.getId());
                            } else {
                                controller.onDeleteClicked(comment.getId());
                            }
                        })
                .show();
    }

    private void showNewCommentAttachments(List<AttachedFile> files) {
        newCommentAttachmentsAdapter.setItems(files);
        // A null or empty list hides the strip.
        binding.newCommentAttachments.setVisibility(files == null || files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // With no user, the id is null and no comment counts as the user's own.
        commentsAdapter.setCurrentUserId(userInfo.getUser() == null ? null : userInfo.getUser().getId());
    }

    @Override
    public void updateSendIcon(boolean enabled) {
        binding.sendButton.setEnabled(enabled);
    }

    @Override
    public void showCommentsLoading() {
        binding.commentsProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCommentsLoading() {
        binding.commentsProgress.setVisibility(View.GONE);
    }

    @Override
    public void updateNotificationsEnabled() {
        invalidateOptionsMenu();
    }

    @Override
    public void setCommentsEnabled(boolean enabled) {
        binding.newCommentPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
        binding.commentsClosed.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCommentsPage(List<AdvertComment> comments, boolean replace, boolean scrollToEnd) {
        // Any page arriving hides the empty label.
        binding.commentsEmpty.setVisibility(View.GONE);
        if (replace) {
            commentsAdapter.setComments(comments);
        } else {
            commentsAdapter.addOlderComments(comments);
        }
        if (scrollToEnd && commentsAdapter.getItemCount() > 0) {
            // Comments are ordered oldest first, so the last position is the newest comment.
            binding.commentsList.scrollToPosition(commentsAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void showEmptyScreen() {
        // An empty later page leaves the comments already shown in place.
        if (commentsAdapter.getItemCount() == 0) {
            binding.commentsEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAttachment(String filePath) {
        // Images open full screen from a local file URI; any other file only gets a message with
        // the path it was saved to.
        if (StringsHelper.fileIsImage(filePath)) {
            Intent intent = new Intent(this, FullScreenImageActivity.class);
            intent.putExtra(FullScreenImageActivity.IMAGE_URL_KEY, Uri.fromFile(new java.io.File(filePath)).toString());
            startActivity(intent);
        } else {
            showMessage(getString(R.string.advert_comment_file_saved, filePath));
        }
    }

    @Override
    public void showNewComment(AdvertComment comment, boolean editing) {
        // The flag is raised only around setText so the text watcher does not send this text back
        // to the controller.
        fillingInput = true;
        binding.commentInput.setText(comment.getText());
        fillingInput = false;
        if (!TextUtils.isEmpty(comment.getText())) {
            // Places the cursor after the last character so typing continues at the end.
            binding.commentInput.setSelection(comment.getText().length());
        }
        showNewCommentAttachments(comment.getAttachments());
        // The editing panel, which holds the cancel button, is shown only while a comment is being
        // edited.
        binding.editingPanel.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAllComments(List<AdvertComment> comments) {
        // A full replacement also decides the empty label, unlike showCommentsPage which only
        // hides it.
        binding.commentsEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        commentsAdapter.setComments(comments);
    }
}
