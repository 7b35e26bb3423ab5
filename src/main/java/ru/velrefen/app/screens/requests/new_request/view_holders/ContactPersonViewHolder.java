/*
 * Edits the contact person's name and phone directly on the Request carried by a
 * ContactPersonField. Each bind detaches the old watchers, fills the inputs, then attaches fresh
 * watchers that write every change back to the request and notify the change listener when one is
 * set.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.adapter_items.ContactPersonField;

/**
 * The contact person of the new request: name and phone.
 */
class ContactPersonViewHolder extends SelfInflatingViewHolder {
    private final EditText nameInput;
    private final EditText phoneInput;
    private TextWatcher nameWatcher;
    private TextWatcher phoneWatcher;

    ContactPersonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_new_request_contact_person, inflater, parent);
        nameInput = itemView.findViewById(R.id.contact_person_name);
        phoneInput = itemView.findViewById(R.id.contact_person_phone);
    }

    void bind(ContactPersonField field, NewRequestAdapter.OnNewRequestChangeListener listener) {
        Request request = field.getRequest();
        // The watchers are removed before setText, or filling a recycled row would run the
        // previous bind's watcher and write this request's values into the request that row showed
        // before.
        if (nameWatcher != null) nameInput.removeTextChangedListener(nameWatcher);
        if (phoneWatcher != null) phoneInput.removeTextChangedListener(phoneWatcher);
        nameInput.setText(request.getContactPersonName());
        phoneInput.setText(request.getContactPersonPhone());
        nameWatcher = new SimpleWatcher(text -> {
            request.setContactPersonName(text);
            if (listener != null) listener.onNewRequestChanged();
        });
        phoneWatcher = new SimpleWatcher(text -> {
            request.setContactPersonPhone(text);
            if (listener != null) listener.onNewRequestChanged();
        });
        // The watchers are added only after setText, so the initial fill does not count as a user
        // edit and does not call the change listener.
        nameInput.addTextChangedListener(nameWatcher);
        phoneInput.addTextChangedListener(phoneWatcher);
    }

    private static class SimpleWatcher implements TextWatcher {
        private final OnTextChanged onTextChanged;

        SimpleWatcher(OnTextChanged onTextChanged) {
            this.onTextChanged = onTextChanged;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the final text matters, so the other two callbacks are left empty and the text
            // is passed on as a String.
            onTextChanged.onTextChanged(s.toString());
        }
    }

    private interface OnTextChanged {
        void onTextChanged(String text);
    }
}
