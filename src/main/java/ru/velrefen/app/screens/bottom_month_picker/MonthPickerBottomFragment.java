/*
 * Builds a newest-first list of month starts, shows it in a RecyclerView and forwards a tap to the
 * host activity. The optional minimum date is kept in the fragment arguments by setMinDate and
 * read only when the view is created. Each new view therefore rebuilds the list against the
 * current month. Each entry is midnight on the first day of its month in the default time zone.
 */
package ru.velrefen.app.screens.bottom_month_picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.velrefen.databinding.WidgetBottomMonthsPickerBinding;

/**
 * Bottom panel listing the months from the current one back to the minimum date. The picked
 * month (its first day) goes to the host activity, which implements {@link OnMonthClickListener}.
 */
public class MonthPickerBottomFragment extends Fragment {

    private static final String ARG_MIN_DATE = "ARG_MIN_DATE";

    private WidgetBottomMonthsPickerBinding binding;

    /**
     * Call before the panel is shown; without a minimum only the current month is listed.
     */
    public void setMinDate(Date minDate) {
        // Adds to any arguments already set instead of replacing them, so other keys are kept.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putLong(ARG_MIN_DATE, minDate.getTime());
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = WidgetBottomMonthsPickerBinding.inflate(inflater, container, false);
        binding.scroll.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.scroll.setAdapter(new MonthsAdapter(inflater, getMonths()));
        return binding.getRoot();
    }

    private List<Date> getMonths() {
        // Truncating to the first day at midnight makes every entry a clean month start.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        // Long.MAX_VALUE marks "no minimum"; min then equals the current month, so the loop adds
        // nothing.
        long minDate = getArguments() != null ? getArguments().getLong(ARG_MIN_DATE, Long.MAX_VALUE) : Long.MAX_VALUE;
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minDate == Long.MAX_VALUE ? month.getTimeInMillis() : minDate);

        List<Date> months = new ArrayList<>();
        // The current month always comes first, even when the minimum lies after it.
        months.add(month.getTime());
        month.add(Calendar.MONTH, -1);
        // Compares year, then month, so the day and time of the minimum don't matter. Example: now
        // is March 2024 and the minimum is 15 November 2023; the list holds March, February and
        // January 2024, then December and November 2023, and the loop stops at October.
        while (month.get(Calendar.YEAR) > min.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == min.get(Calendar.YEAR) && month.get(Calendar.MONTH) >= min.get(Calendar.MONTH))) {
            months.add(month.getTime());
            month.add(Calendar.MONTH, -1);
        }
        return months;
    }

    private void onMonthClicked(Date month) {
        // If the host activity does not implement the listener, the tap is dropped.
        if (getActivity() instanceof OnMonthClickListener) {
            ((OnMonthClickListener) getActivity()).onMonthClicked(month);
        }
    }

    /**
     * An inner class so the click reference can reach the fragment; it only binds the fixed list
     * it was given at creation.
     */
    private class MonthsAdapter extends RecyclerView.Adapter<MonthWithYearViewHolder> {
        private final LayoutInflater inflater;
        private final List<Date> months;

        MonthsAdapter(LayoutInflater inflater, List<Date> months) {
            this.inflater = inflater;
            this.months = months;
        }

        @NonNull
        @Override
        public MonthWithYearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthWithYearViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthWithYearViewHolder holder, int position) {
            // A method reference to the outer fragment, so each tap goes through onMonthClicked
            // and its activity check.
            holder.bind(months.get(position), MonthPickerBottomFragment.this::onMonthClicked);
        }

        @Override
        public int getItemCount() {
            return months.size();
        }
    }

    public interface OnMonthClickListener {
        void onMonthClicked(Date month);
    }
}
