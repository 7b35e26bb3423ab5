/*
 * Edits one dynamic field of a request in a single row layout that holds every kind of control;
 * bind hides them all, then shows the one that suits the field's type. Typed text and numbers, a
 * checkbox, or a choice from a list are written into the field at once, while date, time and photo
 * taps are only reported to the Callbacks so the screen can open its own pickers. Every change
 * made inside the row ends with onValueChanged.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ObjectDynamicField;

/**
 * One field of a request form, edited by its type: text or number typed in, date and time picked,
 * a checkbox, a choice from a list, or a photo.
 */
public class DynamicFieldInputViewHolder extends SelfInflatingViewHolder {
    private final TextView labelView;
    private final EditText inputView;
    private final TextView valueView;
    private final CheckBox checkBox;
    private final View photoContainer;
    private final ImageView photoView;
    private final View photoRemoveButton;
    private final View photoAddButton;
    private TextWatcher textWatcher;

    public DynamicFieldInputViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_dynamic_field_input, inflater, parent);
        labelView = itemView.findViewById(R.id.field_label);
        inputView = itemView.findViewById(R.id.field_input);
        valueView = itemView.findViewById(R.id.field_value);
        checkBox = itemView.findViewById(R.id.field_checkbox);
        photoContainer = itemView.findViewById(R.id.field_photo_container);
        photoView = itemView.findViewById(R.id.field_photo);
        photoRemoveButton = itemView.findViewById(R.id.field_photo_remove);
        photoAddButton = itemView.findViewById(R.id.field_photo_add);
    }

    /**
     * Each bind drops the listeners of the previous field first, so a recycled row edits only the
     * field it shows now.
     */
    public void bind(ObjectDynamicField field, Callbacks callbacks) {
        // The watcher belongs to the field bound before; dropping it ahead of setText below keeps
        // that old field from receiving this field's text.
        if (textWatcher != null) {
            inputView.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        // The listener is cleared first, so setChecked on a recycled row cannot write into the
        // field the row showed before.
        checkBox.setOnCheckedChangeListener(null);
        inputView.setVisibility(View.GONE);
        valueView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        photoAddButton.setVisibility(View.GONE);

        labelView.setText(field.getLabel());
        labelView.setVisibility(View.VISIBLE);

        // Type checks run in this order, and a field of none of the listed types, NUMBER included,
        // falls through to the typed input at the end.
        if (field.hasType("DATE") || field.hasType("TIME") || field.hasType("DATETIME")) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(field.getFormattedValue());
            valueView.setOnClickListener(v -> {
                // One click handler serves all three kinds: DATE goes to the date callback, TIME
                // to the time callback, and anything else reaching here, DATETIME, to the combined
                // one.
                if (field.hasType("DATE")) {
                    callbacks.onDateClicked(field);
                } else if (field.hasType("TIME")) {
                    callbacks.onTimeClicked(field);
                } else {
                    callbacks.onDateTimeClicked(field);
                }
            });
        } else if (field.hasType("CHECKBOX")) {
            // The checkbox carries the label as its own text, so the separate label is hidden to
            // avoid showing it twice.
            labelView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(field.getLabel());
            checkBox.setChecked(field.getBooleanValue());
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                field.setBooleanValue(checked);
                callbacks.onValueChanged();
            });
        } else if (field.hasType("SELECT")) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(field.getValue());
            valueView.setOnClickListener(v -> showSelectDialog(field, callbacks));
        } else if (field.hasType("FILE")) {
            AttachedFile photo = field.getAttachedPhotoFile();
            // With a photo, the row shows it with a remove button; without one, it shows only an
            // add button. Both actions go to the Callbacks.
            if (photo != null) {
                photoContainer.setVisibility(View.VISIBLE);
                Uri uri = photo.getUri();
                // When the photo's Uri has an empty path the image is loaded from getUrl()
                // instead, so either source fills the same view.
                Glide.with(photoView).load(TextUtils.isEmpty(uri.getPath()) ? photo.getUrl() : uri).centerCrop().into(photoView);
                photoRemoveButton.setOnClickListener(v -> callbacks.onImageRemoveClicked(field));
            } else {
                photoAddButton.setVisibility(View.VISIBLE);
                photoAddButton.setOnClickListener(v -> callbacks.onImageAddClicked(field));
            }
        } else {
            inputView.setVisibility(View.VISIBLE);
            boolean number = field.hasType("NUMBER");
            // NUMBER fields get a digit keyboard that allows a decimal point; every other field
            // gets multi-line text that capitalises sentences.
            inputView.setInputType(number
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // setText runs before the new watcher is added, so filling the row does not count as
            // an edit.
            inputView.setText(field.getValue());
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The number flag is captured at bind time, so this watcher keeps writing the
                    // way this field's type chose, even after the row is rebound.
                    if (number) {
                        field.setNumberValue(s);
                    } else {
                        field.setValue(s.toString());
                    }
                    callbacks.onValueChanged();
                }
            };
            inputView.addTextChangedListener(textWatcher);
        }
    }

    private void showSelectDialog(ObjectDynamicField field, Callbacks callbacks) {
        // Tapping the entry at index which stores values.get(which) as the value; for example,
        // picking the second of three options stores values.get(1). The row text is then updated
        // here, since no redraw of the row is requested.
        ArrayList<CharSequence> values = field.getValuesForSelect();
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(field.getName())
                .setItems(values.toArray(new CharSequence[0]), (dialog, which) -> {
                    field.setValue(values.get(which).toString());
                    valueView.setText(field.getValue());
                    callbacks.onValueChanged();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * What a field row asks of its screen.
     */
    public interface Callbacks {
        void onDateClicked(ObjectDynamicField field);

        void onTimeClicked(ObjectDynamicField field);

        void onDateTimeClicked(ObjectDynamicField field);

        void onImageAddClicked(ObjectDynamicField field);

        void onImageRemoveClicked(ObjectDynamicField field);

        void onValueChanged();
    }

    /**
     * A tap on a field that the screen edits itself (a date, a time, a photo).
     */
    public interface ObjectDynamicFieldClickListener {
        void onFieldClicked(ObjectDynamicField field);
    }
}
