/*
 * Shows a request's chat and passes user actions to a controller, which it creates on the first
 * view creation and keeps when the view is recreated. Scrolling to the top asks for older
 * comments. The controller answers through showCommentsPage, which replaces the list for the first
 * page and inserts later pages at the top. Typed text goes to the controller as the draft, and
 * draft text pushed back by the controller is set without being echoed. Picked photos are handed
 * over one by one, and the attachment strip is redrawn from the controller's list. Lifecycle
 * callbacks tell the controller when the chat opens, closes or loses its view.
 */
package ru.velrefen.app.screens.requests.details.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens._base.ui.AttachmentsAdapter;
import ru.velrefen.app.screens.attachment.AttachmentActivity;
import ru.velrefen.app.screens.image_picker.ImagePickerActivity;
import ru.velrefen.app.screens.requests.details.OnPageSelectedListener;
import ru.velrefen.app.screens.requests.details.info.RequestInfoFragment;
import ru.velrefen.databinding.FragmentRequestChatBinding;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.RequestComment;

/**
 * The chat tab of a request: the comments, older pages loaded on scrolling up, and a draft with
 * photos to send.
 */
public class RequestChatFragment extends AppFragment implements RequestChatViewOperations, OnPageSelectedListener {

    /**
     * Ties the result in onActivityResult to the picker started by openImagePicker.
     */
    private static final int REQUEST_CODE_PHOTOS = 1206;

    private FragmentRequestChatBinding binding;
    private RequestChatControllerOperations<RequestChatViewOperations> controller;
    private RequestCommentsAdapter commentsAdapter;
    private AttachmentsAdapter attachmentsAdapter;
    /**
     * True only while showNewComment is setting the input's text, so the text watcher does not
     * send that text back to the controller as a user edit.
     */
    private boolean textFromController;

    /**
     * The id is read back in onCreateViewCustom, where missing arguments give -1.
     */
    public static RequestChatFragment newInstance(long requestId) {
        RequestChatFragment fragment = new RequestChatFragment();
        Bundle args = new Bundle();
        args.putLong(RequestInfoFragment.ARG_REQUEST_ID, requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getLayoutView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = FragmentRequestChatBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Stacking from the end keeps a short list at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        binding.commentsList.setLayoutManager(layoutManager);
        commentsAdapter = new RequestCommentsAdapter(inflater);
        binding.commentsList.setAdapter(commentsAdapter);
        binding.commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Older comments are requested once the top of the list is reached.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)
                        && controller != null && controller.hasMoreComments()) {
                    // Runs on every upward scroll event while the list sits at its top and
                    // hasMoreComments is true.
                    controller.loadComments(false, false);
                }
            }
        });

        binding.attachmentsList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        attachmentsAdapter = new AttachmentsAdapter(inflater, true);
        // Removal is only passed to the controller; this listener does not redraw the strip
        // itself.
        attachmentsAdapter.setOnImageRemoveClickListener(file -> controller.removeAttachedPhoto(file));
        binding.attachmentsList.setAdapter(attachmentsAdapter);

        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text set by showNewComment, and any change that arrives before the
                // controller exists.
                if (!textFromController && controller != null) {
                    controller.setNewRequestCommentText(s.toString());
                }
            }
        });
        // No null check is needed: the controller is set further down in this method, before any
        // click can arrive.
        binding.sendButton.setOnClickListener(v -> controller.sendComment());
        binding.attachButton.setOnClickListener(v -> openImagePicker());

        // The controller is created only once per fragment instance; when the view is recreated,
        // the existing controller and its state get the new view.
        if (controller == null) {
            controller = new RequestChatController<>();
            long requestId = getArguments() == null ? -1L : getArguments().getLong(RequestInfoFragment.ARG_REQUEST_ID, -1L);
            controller.setRequestId(requestId);
        }
        // The second argument tells the controller whether a saved state exists.
        controller.onTakeView(this, savedInstanceState != null);
        // Redraws draft photos the controller already holds, for example after the view is
        // recreated.
        showAttachments(controller.getAddedPhotos());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tab already on screen when its view is made gets no page-selected call.
        if (isResumed() || getUserVisibleHint()) {
            onPageSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat counts as open only while the fragment is resumed; onPause marks it closed
        // again.
        controller.setChatOpened();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.setChatClosed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is detached; the controller is kept so that onCreateViewCustom can attach
        // a new view to it.
        controller.onLossView();
    }

    @Override
    public void onPageSelected() {
        // Called by the host when this tab is selected, and from onViewCreated when the tab is
        // already visible.
        controller.loadPage();
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    private void openImagePicker() {
        // The picker is offered only the free slots. With a maximum of 5 and 3 photos added, it
        // may return 2; with no slots left, the picker does not open.
        int left = controller.getMaxCountFile() - controller.getAddedPhotos().size();
        if (left > 0) {
            Intent intent = new Intent(requireContext(), ImagePickerActivity.class);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, left);
            startActivityForResult(intent, REQUEST_CODE_PHOTOS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and missing data are ignored.
        if (requestCode == REQUEST_CODE_PHOTOS && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> photos = data.getParcelableArrayListExtra("photo_path_list");
            if (photos != null) {
                for (Uri uri : photos) {
                    // Each Uri is handed over on its own, and the strip is redrawn once after all
                    // of them.
                    controller.uploadAttachment(uri);
                }
                showAttachments(controller.getAddedPhotos());
            }
        }
    }

    @Override
    public void updateSendIcon(boolean enabled) {
        binding.sendButton.setEnabled(enabled);
        // A disabled send button is dimmed to 40% opacity.
        binding.sendButton.setAlpha(enabled ? 1f : 0.4f);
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
    public void showCommentsPage(List<RequestComment> comments, int page, boolean isNewPage) {
        // The first page replaces everything and scrolls to the newest comment at the bottom. A
        // later page holds older comments and is inserted at position 0, above those already
        // shown.
        if (page == RequestChatController.FIRST_PAGE) {
            commentsAdapter.setItems(comments);
            scrollToEnd();
        } else {
            commentsAdapter.addItems(0, comments);
        }
        showEmptyChat();
    }

    @Override
    public void showAttachments(List<AttachedFile> attachments) {
        attachmentsAdapter.setItems(attachments);
        // The strip is hidden when the list is null or empty.
        binding.attachmentsList.setVisibility(attachments == null || attachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showAttachment(String path) {
        AttachmentActivity.open(getActivity(), path);
    }

    @Override
    public void setCommentsEnabled(boolean enabled) {
        // Exactly one of the input panel and the disabled-chat text is visible.
        binding.inputPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
        binding.chatDisabledText.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showNewComment(RequestComment comment) {
        String text = comment.getMessage() == null ? "" : comment.getMessage();
        // A null message counts as empty. Comparing first avoids resetting the text, and moving
        // the cursor, when the input already holds the same text.
        if (!TextUtils.equals(text, binding.messageInput.getText())) {
            textFromController = true;
            binding.messageInput.setText(text);
            // Puts the cursor after the set text before the flag is lowered.
            binding.messageInput.setSelection(text.length());
            textFromController = false;
        }
    }

    @Override
    public void showAllComments(List<RequestComment> comments, boolean scrollToEnd) {
        commentsAdapter.setItems(comments);
        if (scrollToEnd) {
            scrollToEnd();
        }
        showEmptyChat();
    }

    private void showEmptyChat() {
        // Shown whenever the adapter holds no comments after an update.
        binding.emptyChatText.setVisibility(commentsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void scrollToEnd() {
        // On an empty list there is no last position to scroll to, so nothing happens.
        if (commentsAdapter.getItemCount() > 0) {
            binding.commentsList.scrollToPosition(commentsAdapter.getItemCount() - 1);
        }
    }
}
