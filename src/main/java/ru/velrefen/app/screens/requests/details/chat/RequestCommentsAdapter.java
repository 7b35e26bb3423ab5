/*
 * Binds each chat comment to a row that shows only its message text. The base adapter's items are
 * read by position and cast to RequestComment, so the list must hold only comments. The fragment
 * fills it through setItems and addItems.
 */
package ru.velrefen.app.screens.requests.details.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.RequestComment;

/**
 * The comments of a request's chat, oldest first.
 */
class RequestCommentsAdapter extends MainAdapter {

    RequestCommentsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder) holder).bind((RequestComment) items.get(position));
    }

    /**
     * Finds the text view once when the row is created, so binding only sets the text.
     */
    private static class CommentViewHolder extends SelfInflatingViewHolder {
        private final TextView messageView;

        CommentViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_request_comment, inflater, parent);
            messageView = itemView.findViewById(R.id.comment_text);
        }

        void bind(RequestComment comment) {
            messageView.setText(comment.getMessage());
        }
    }
}
