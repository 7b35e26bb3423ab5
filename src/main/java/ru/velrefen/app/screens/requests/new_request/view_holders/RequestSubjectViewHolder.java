/*
 * Shows the service name of a request being created and an optional subject field. Edits to the
 * field are written straight into the bound Request, and the listener is told after each change.
 * Bind detaches the previous watcher, fills the field and only then attaches a new watcher. In
 * that order, the programmatic setText is not reported as a user edit.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Request;

/**
 * Head of the new request form: the service name and, where shown, the editable subject.
 */
class RequestSubjectViewHolder extends SelfInflatingViewHolder {
    private final TextView serviceNameView;
    private final View subjectContainer;
    private final EditText subjectInput;
    /**
     * This is held only so the next bind can remove it. An EditText keeps every watcher that is
     * added, so without removal the watchers would pile up and each keystroke would also write
     * into requests this holder showed before.
     */
    private TextWatcher textWatcher;

    RequestSubjectViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_new_request_subject, inflater, parent);
        serviceNameView = itemView.findViewById(R.id.service_name);
        subjectContainer = itemView.findViewById(R.id.subject_container);
        subjectInput = itemView.findViewById(R.id.subject_input);
    }

    void bind(Request request, boolean showSubject, NewRequestAdapter.OnNewRequestChangeListener listener) {
        if (textWatcher != null) {
            subjectInput.removeTextChangedListener(textWatcher);
        }
        serviceNameView.setText(request.getFormattedServiceName());
        // Hiding changes only the visibility: the field is still filled below and still gets its
        // watcher.
        subjectContainer.setVisibility(showSubject ? View.VISIBLE : View.GONE);
        subjectInput.setText(request.getSubject());
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is stored on every change, so the request always holds the
                // field's current contents, including an empty string once it is cleared.
                request.setSubject(s.toString());
                if (listener != null) {
                    listener.onNewRequestChanged();
                }
            }
        };
        subjectInput.addTextChangedListener(textWatcher);
    }
}
