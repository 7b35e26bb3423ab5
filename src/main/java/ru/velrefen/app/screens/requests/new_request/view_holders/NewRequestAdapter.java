/*
 * Maps the new request form's item list onto rows by item class and binds each row with the
 * listeners the screen stores through the setters. The adapter is itself the Callbacks of every
 * field row and forwards each tap to the separate listener set for it, skipping any that is unset.
 * Edits in the subject, the fields and the contact person all end in the one
 * OnNewRequestChangeListener. setItems keeps the date and time row across refreshes, while
 * updateObjectDynamicField and updateButton redraw single rows after the request changes.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.adapter_items.AttachedFilesList;
import ru.velrefen.domain.models.adapter_items.ContactPersonField;

/**
 * Rows of the new request form: the head with the subject, the date and time slot, the service's
 * fields, the photos and documents, the contact person and the required-fields note.
 */
public class NewRequestAdapter extends MainAdapter implements DynamicFieldInputViewHolder.Callbacks {

    /**
     * View type codes; photos and documents share the AttachedFilesList item class and are told
     * apart by isPhoto in getItemViewType.
     */
    private static final int TYPE_SUBJECT = 1;
    private static final int TYPE_DATE = 2;
    private static final int TYPE_FIELD = 3;
    private static final int TYPE_PHOTOS = 4;
    private static final int TYPE_FILES = 5;
    private static final int TYPE_CONTACT_PERSON = 6;
    private static final int TYPE_REQUIRED_MESSAGE = 7;

    private PhotosLineViewHolder.OnPhotoClickListener onPhotoClickListener;
    private FileLineViewHolder.OnFileClickListener onFileClickListener;
    private RequestPhotoViewHolder.OnPhotoRemoveClickListener onPhotoRemoveClickListener;
    private OnNewRequestChangeListener onNewRequestChangeListener;
    private DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener dateFieldClickListener;
    private DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener timeFieldClickListener;
    private DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener dateTimeFieldClickListener;
    private DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener dynamicImageAddClickListener;
    private DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener dynamicImageRemoveClickListener;
    private NewRequestDateViewHolder.OnDateSelectListener onDateSelectListener;
    private FragmentActivity fragmentActivity;
    /**
     * Passed to the subject row on each bind, so a change takes effect only once that row is bound
     * again.
     */
    private boolean showSubject = true;

    public NewRequestAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * The setters only store the listener, so rows already bound keep the one they got until they
     * are bound again; field rows are the exception, because their taps pass through this adapter
     * and so reach the current listener.
     */
    public void setOnPhotoClickListener(PhotosLineViewHolder.OnPhotoClickListener listener) {
        onPhotoClickListener = listener;
    }

    public void setOnFileClickListener(FileLineViewHolder.OnFileClickListener listener) {
        onFileClickListener = listener;
    }

    public void setOnPhotoRemoveClickListener(RequestPhotoViewHolder.OnPhotoRemoveClickListener listener) {
        onPhotoRemoveClickListener = listener;
    }

    public void setOnNewRequestChangeListener(OnNewRequestChangeListener listener) {
        onNewRequestChangeListener = listener;
    }

    public void setObjectDynamicDateFieldClickListener(DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener listener) {
        dateFieldClickListener = listener;
    }

    public void setObjectDynamicTimeFieldClickListener(DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener listener) {
        timeFieldClickListener = listener;
    }

    public void setObjectDynamicDateTimeFieldClickListener(DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener listener) {
        dateTimeFieldClickListener = listener;
    }

    public void setOnDynamicImageAddClickListener(DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener listener) {
        dynamicImageAddClickListener = listener;
    }

    public void setOnDynamicImageRemoveClickListener(DynamicFieldInputViewHolder.ObjectDynamicFieldClickListener listener) {
        dynamicImageRemoveClickListener = listener;
    }

    /**
     * Handed to the date row on each bind, together with onDateSelectListener.
     */
    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setOnDateSelectListener(NewRequestDateViewHolder.OnDateSelectListener listener) {
        onDateSelectListener = listener;
    }

    public boolean getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(boolean showSubject) {
        this.showSubject = showSubject;
    }

    /**
     * The form's items set again keep the date and time row, which only the calendar puts in, right
     * after the request.
     */
    @Override
    public void setItems(List<?> newItems) {
        // The new list is copied, so the insert below does not alter the caller's list; a null
        // list becomes an empty one.
        List<Object> kept = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        // This loop reads the old items, before super.setItems replaces them. For example, old
        // [request, date row, field] and new [request, fieldA, photos] give [request, date row,
        // fieldA, photos]. An empty new list gets no date row.
        for (Object item : items) {
            if (item instanceof DateTimeItem && !kept.isEmpty()) {
                kept.add(1, item);
            }
        }
        super.setItems(kept);
    }

    /**
     * Removes every row whose item is of the given class.
     */
    public void removeItemsByType(Class<?> type) {
        // The iterator's own remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException; no change notification is sent here.
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (type.isInstance(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Redraws the row of the field, found by identity.
     */
    public void updateObjectDynamicField(ObjectDynamicField field) {
        // Reference comparison, first match only; a field that is not in the list leaves every row
        // untouched.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == field) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Redraws the photos and documents lines, whose counts follow the request.
     */
    public void updateButton() {
        // Unlike updateObjectDynamicField, this does not stop at the first match, so the photos
        // line and the documents line are both redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AttachedFilesList) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The first match wins, and any item of another class becomes the required-fields note
        // row.
        if (item instanceof Request) return TYPE_SUBJECT;
        if (item instanceof DateTimeItem) return TYPE_DATE;
        if (item instanceof ObjectDynamicField) return TYPE_FIELD;
        if (item instanceof AttachedFilesList) return ((AttachedFilesList) item).isPhoto() ? TYPE_PHOTOS : TYPE_FILES;
        if (item instanceof ContactPersonField) return TYPE_CONTACT_PERSON;
        return TYPE_REQUIRED_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SUBJECT:
                return new RequestSubjectViewHolder(inflater, parent);
            case TYPE_DATE:
                return new NewRequestDateViewHolder(inflater, parent);
            case TYPE_FIELD:
                return new DynamicFieldInputViewHolder(inflater, parent);
            case TYPE_PHOTOS:
                return new PhotosLineViewHolder(inflater, parent);
            case TYPE_FILES:
                return new FileLineViewHolder(inflater, parent);
            case TYPE_CONTACT_PERSON:
                return new ContactPersonViewHolder(inflater, parent);
            default:
                return new RequiredMessageViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatch is on the holder's class, which onCreateViewHolder chose from this item's type,
        // so each cast matches. Field rows get this adapter as their Callbacks, the photos and
        // documents lines share one remove listener, and the note row has no branch because its
        // holder has nothing to bind.
        if (holder instanceof RequestSubjectViewHolder) {
            ((RequestSubjectViewHolder) holder).bind((Request) item, showSubject, onNewRequestChangeListener);
        } else if (holder instanceof NewRequestDateViewHolder) {
            ((NewRequestDateViewHolder) holder).bind((DateTimeItem) item, fragmentActivity, onDateSelectListener);
        } else if (holder instanceof DynamicFieldInputViewHolder) {
            ((DynamicFieldInputViewHolder) holder).bind((ObjectDynamicField) item, this);
        } else if (holder instanceof PhotosLineViewHolder) {
            ((PhotosLineViewHolder) holder).bind((AttachedFilesList) item, onPhotoClickListener, onPhotoRemoveClickListener);
        } else if (holder instanceof FileLineViewHolder) {
            ((FileLineViewHolder) holder).bind((AttachedFilesList) item, onFileClickListener, onPhotoRemoveClickListener);
        } else if (holder instanceof ContactPersonViewHolder) {
            ((ContactPersonViewHolder) holder).bind((ContactPersonField) item, onNewRequestChangeListener);
        }
    }

    @Override
    public void onDateClicked(ObjectDynamicField field) {
        // Each forwarder checks for null, so a tap on a field whose listener was never set is
        // ignored.
        if (dateFieldClickListener != null) dateFieldClickListener.onFieldClicked(field);
    }

    @Override
    public void onTimeClicked(ObjectDynamicField field) {
        if (timeFieldClickListener != null) timeFieldClickListener.onFieldClicked(field);
    }

    @Override
    public void onDateTimeClicked(ObjectDynamicField field) {
        if (dateTimeFieldClickListener != null) dateTimeFieldClickListener.onFieldClicked(field);
    }

    @Override
    public void onImageAddClicked(ObjectDynamicField field) {
        if (dynamicImageAddClickListener != null) dynamicImageAddClickListener.onFieldClicked(field);
    }

    @Override
    public void onImageRemoveClicked(ObjectDynamicField field) {
        if (dynamicImageRemoveClickListener != null) dynamicImageRemoveClickListener.onFieldClicked(field);
    }

    @Override
    public void onValueChanged() {
        // Field edits end in the same change listener as the subject and contact person rows, so
        // the screen gets one signal for any edit.
        if (onNewRequestChangeListener != null) onNewRequestChangeListener.onNewRequestChanged();
    }

    /**
     * Called after a text, checkbox or list change in a row; it carries no detail of what changed.
     */
    public interface OnNewRequestChangeListener {
        void onNewRequestChanged();
    }

    /**
     * Note that marked fields must be filled in.
     */
    static class RequiredMessageViewHolder extends SelfInflatingViewHolder {
        /**
         * Layout only: the holder keeps no views and needs no binding.
         */
        RequiredMessageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_required_message, inflater, parent);
        }
    }
}
