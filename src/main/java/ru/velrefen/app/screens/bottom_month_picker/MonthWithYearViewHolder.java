/*
 * Holds one row of the bottom month picker. The row layout is inflated in the constructor and its
 * month label is looked up once. bind fills the label with the formatted month and year, and sends
 * a tap anywhere on the row to the listener with that same Date.
 */
package ru.velrefen.app.screens.bottom_month_picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class MonthWithYearViewHolder extends RecyclerView.ViewHolder {
    private TextView month;

    public MonthWithYearViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(createView(inflater, parent));
        initViews();
    }


    private void initViews() {
        month = itemView.findViewById(R.id.month);

    }

    public void bind(Date monthWithYear, OnMonthClickListener callback) {
        month.setText(DatesHelper.getFormattedMonthWithYear(monthWithYear));

        itemView.setOnClickListener(v -> {
            // A null listener makes taps do nothing.
            if(callback != null) callback.onMonthClicked(monthWithYear);
        });

    }

    /**
     * Static because it runs inside the super call, before the instance exists. Passing false
     * leaves attaching the row to the RecyclerView.
     */
    private static View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_month_with_year,
                parent, false);
    }

    public interface OnMonthClickListener {
        void onMonthClicked(Date monthWithYear);
    }
}
