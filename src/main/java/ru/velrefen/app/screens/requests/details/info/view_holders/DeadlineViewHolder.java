/*
 * Shows a single deadline date in a list row: the constructor inflates the row and looks up its
 * date text view once, and bind formats the given Date through DatesHelper each time the holder is
 * reused.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.modern.helpers.DatesHelper;

class DeadlineViewHolder extends SelfInflatingViewHolder {
    private TextView deadlineDateTextView;

    DeadlineViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_response, inflater, parent);
        deadlineDateTextView = itemView.findViewById(R.id.deadline_date);
    }

    public void bind(Date date) {
        deadlineDateTextView.setText(DatesHelper.getFormattedDate(date));
    }
}
