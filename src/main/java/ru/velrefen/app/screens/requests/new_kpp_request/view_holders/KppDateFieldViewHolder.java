/*
 * Renders the date section of a new request form: either one "when" field or a "from"/"to" pair,
 * chosen by a multi-use switch. bind fills all three fields from the model whatever the mode, and
 * setMultiSwitch then decides which fields show. The switch listener keeps visibility in step with
 * user toggles and reports each change. Each date tap passes the bound model back to the listener.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.modern.helpers.DatesHelper;

public class KppDateFieldViewHolder extends SelfInflatingViewHolder {
    private final TextInputLayout whenInputLayout;
    private final TextInputLayout fromInputLayout;
    private final TextInputLayout toInputLayout;
    private final SwitchCompat multiSwitch;

    public KppDateFieldViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_kpp_date, parent, false));

        whenInputLayout = itemView.findViewById(R.id.when_layout);
        fromInputLayout = itemView.findViewById(R.id.from_layout);
        toInputLayout = itemView.findViewById(R.id.to_layout);
        multiSwitch = itemView.findViewById(R.id.multi_using_switch_button);
    }

    /**
     * The click handlers capture the model from this bind. Rebinding a recycled holder replaces
     * them, so later taps report the new model.
     */
    public void bind(NewKppRequestModel data, KppDateClickListener listener) {
        whenInputLayout.getEditText().setText(DatesHelper.getFormattedDateMonthYear(data.getWhenDate()));
        fromInputLayout.getEditText().setText(DatesHelper.getFormattedDateMonthYear(data.getFromDate()));
        toInputLayout.getEditText().setText(DatesHelper.getFormattedDateMonthYear(data.getToDate()));

        whenInputLayout.getEditText().setOnClickListener(v -> {
            if (listener != null) {
                listener.onWhenDateClicked(data);
            }
        });
        fromInputLayout.getEditText().setOnClickListener(v -> {
            if (listener != null) {
                listener.onFromDateClicked(data);
            }
        });
        toInputLayout.getEditText().setOnClickListener(v -> {
            if (listener != null) {
                listener.onToDateClicked(data);
            }
        });

        // Clearing the listener first stops setChecked from firing a handler left over from a
        // previous bind, which would report a toggle the user never made.
        multiSwitch.setOnCheckedChangeListener(null);
        multiSwitch.setChecked(data.getMultiUsed());
        multiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setMultiSwitch(isChecked);
            if (listener != null) {
                listener.onMultiUsedClicked(isChecked);
            }
        });
        // Field visibility follows the model here. The switch's own checked state is set above,
        // before its listener is attached.
        setMultiSwitch(data.getMultiUsed());
        // INVISIBLE rather than GONE keeps the switch's space in the layout when reusable passes
        // are not allowed. The fields' visibility still follows getMultiUsed either way.
        multiSwitch.setVisibility(data.getReusablePassAllowed() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Exactly one mode is shown at a time: true hides "when" and shows "from" and "to", while
     * false does the reverse.
     */
    private void setMultiSwitch(boolean isMultiSwitch) {
        whenInputLayout.setVisibility(isMultiSwitch ? View.GONE : View.VISIBLE);
        fromInputLayout.setVisibility(isMultiSwitch ? View.VISIBLE : View.GONE);
        toInputLayout.setVisibility(isMultiSwitch ? View.VISIBLE : View.GONE);
    }

    public interface KppDateClickListener {
        void onWhenDateClicked(NewKppRequestModel data);

        void onFromDateClicked(NewKppRequestModel data);

        void onToDateClicked(NewKppRequestModel data);

        void onMultiUsedClicked(boolean isMultiUsed);
    }
}
