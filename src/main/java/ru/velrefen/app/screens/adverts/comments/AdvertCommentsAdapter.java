/*
 * The adapter keeps its own list of comments: setComments() replaces all of it, and
 * addOlderComments() inserts a page at the top while announcing only the inserted range. Each row
 * owns a nested horizontal AttachmentsAdapter created once with its view holder and refilled on
 * every bind. The current user id decides which rows count as the user's own, and only those rows
 * get the long tap.
 */
package ru.velrefen.app.screens.adverts.comments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.AttachmentsAdapter;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AttachedFile;

/**
 * Comments of a news item, oldest first. A long tap on the user's own comment offers to edit or
 * delete it; a tap on an attachment downloads it.
 */
class AdvertCommentsAdapter extends RecyclerView.Adapter<AdvertCommentsAdapter.CommentViewHolder> {

    private final LayoutInflater inflater;
    private final List<AdvertComment> comments = new ArrayList<>();
    private final OnCommentLongClickListener onCommentLongClickListener;
    private final AttachmentsAdapter.OnAttachmentClickListener onAttachmentClickListener;
    /**
     * Id of the signed-in user; while it is null, no comment counts as the user's own.
     */
    private Long currentUserId;

    AdvertCommentsAdapter(LayoutInflater inflater, OnCommentLongClickListener onCommentLongClickListener,
                          AttachmentsAdapter.OnAttachmentClickListener onAttachmentClickListener) {
        this.inflater = inflater;
        this.onCommentLongClickListener = onCommentLongClickListener;
        this.onAttachmentClickListener = onAttachmentClickListener;
    }

    void setCurrentUserId(Long currentUserId) {
        this.currentUserId = currentUserId;
        // Every row is rebound because ownership, and so the long tap, may change on any of them.
        notifyDataSetChanged();
    }

    void setComments(List<AdvertComment> items) {
        comments.clear();
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen.
        comments.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Puts older comments above the shown ones.
     */
    void addOlderComments(List<AdvertComment> items) {
        comments.addAll(0, items);
        // With 20 comments shown and a page of 10, the new ones take positions 0 to 9 and the old
        // ones move to 10 to 29.
        notifyItemRangeInserted(0, items.size());
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_advert_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView author;
        private final TextView date;
        private final TextView text;
        private final RecyclerView attachments;
        private final AttachmentsAdapter attachmentsAdapter;

        CommentViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.comment_author);
            date = itemView.findViewById(R.id.comment_date);
            text = itemView.findViewById(R.id.comment_text);
            attachments = itemView.findViewById(R.id.comment_attachments);
            attachments.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            // Each holder builds its attachments list once; bind() only swaps its items, so rows
            // are reused without new adapters.
            attachmentsAdapter = new AttachmentsAdapter(inflater, false);
            attachmentsAdapter.setOnAttachmentClickListener(onAttachmentClickListener);
            attachments.setAdapter(attachmentsAdapter);
        }

        void bind(AdvertComment comment) {
            author.setText(comment.getAuthor() == null ? null : comment.getAuthor().getFullName());
            date.setText(comment.getCreationDate());
            // A removed comment shows the removal reason or a generic text, faded, with no
            // attachments and no long tap. The early return skips the normal setup below.
            if (comment.isRemoved()) {
                text.setText(TextUtils.isEmpty(comment.getRemoveReason())
                        ? itemView.getContext().getString(R.string.advert_comment_removed)
                        : itemView.getContext().getString(R.string.advert_comment_removed_reason, comment.getRemoveReason()));
                text.setAlpha(0.5f);
                text.setVisibility(View.VISIBLE);
                attachments.setVisibility(View.GONE);
                itemView.setOnLongClickListener(null);
                return;
            }
            // Recycled holders may have been faded by a removed comment, so the alpha is reset.
            text.setAlpha(1f);
            text.setText(comment.getText());
            text.setVisibility(TextUtils.isEmpty(comment.getText()) ? View.GONE : View.VISIBLE);
            List<AttachedFile> files = comment.getAttachments();
            attachments.setVisibility(files == null || files.isEmpty() ? View.GONE : View.VISIBLE);
            attachmentsAdapter.setItems(files);
            // A comment is the user's own only when both the author and the current user id are
            // present and the ids are equal.
            boolean own = comment.getAuthor() != null && currentUserId != null
                    && currentUserId.equals(comment.getAuthor().getId());
            // The listener is cleared for other users' comments, because a recycled holder may
            // still carry one from an own comment.
            itemView.setOnLongClickListener(own ? v -> {
                onCommentLongClickListener.onCommentLongClicked(comment);
                return true;
            } : null);
        }
    }

    interface OnCommentLongClickListener {
        void onCommentLongClicked(AdvertComment comment);
    }
}
