/*
 * Shows a summary of an existing request's visit dates, with a title chosen by whether its
 * temporality is ONETIME.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Request;
import ru.velrefen.modern.helpers.DatesHelper;

public class RequestKppDateFieldViewHolder extends SelfInflatingViewHolder {
    private TextView titleText;
    private TextView timeText;

    public RequestKppDateFieldViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_request_kpp_date, parent, false));
        titleText = itemView.findViewById(R.id.title);
        timeText = itemView.findViewById(R.id.time);
    }

    public void bind(Request data) {
        // Any temporality other than ONETIME, including null, takes the multi-date title and the
        // range branch. That branch fills request_kpp_many_date with the formatted start and end
        // dates as its two arguments.
        titleText.setText(data.getTemporalityType() == Request.TemporalityType.ONETIME ? R.string.request_kpp_one : R.string.request_kpp_many);
        if (data.getTemporalityType() == Request.TemporalityType.ONETIME) {
            timeText.setText(DatesHelper.getFormattedDateMonthYear(data.getVisitStartDate()));
        } else {
            timeText.setText(itemView.getContext().getString(R.string.request_kpp_many_date,
                    DatesHelper.getFormattedDateMonthYear(data.getVisitStartDate()),
                    DatesHelper.getFormattedDateMonthYear(data.getVisitEndDate())));
        }
    }
}
