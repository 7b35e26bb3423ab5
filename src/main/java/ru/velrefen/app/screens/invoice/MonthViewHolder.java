/*
 * Shows one month heading in the invoice list by inflating item_month without attaching it and
 * writing a Date as month and year through DatesHelper.
 */
package ru.velrefen.app.screens.invoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class MonthViewHolder extends RecyclerView.ViewHolder {
    private TextView month;

    public MonthViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super(createView(inflater, parent));
        initViews();
    }

    private void initViews() {
        month = itemView.findViewById(R.id.month);
    }

    public void bind(Date month) {
        this.month.setText(DatesHelper.getFormattedMonthWithYear(month));
    }

    /**
     * Static because it runs inside the super constructor call, before any instance method may be
     * used.
     */
    private static View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.item_month, parent, false);
    }

}
