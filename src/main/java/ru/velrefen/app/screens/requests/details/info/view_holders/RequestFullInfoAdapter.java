/*
 * Turns the list of detail blocks into rows. Each item's class picks a view type, the view type
 * picks a holder, and binding casts the item back to its class and hands it to that holder with
 * the matching stored listeners. Most listeners are passed at bind time, so a listener set later
 * reaches only rows bound afterwards; the request-number listener is read at tap time instead. A
 * null listener makes its tap do nothing. Items of any class not matched get a title-and-value
 * field row, whose text bindField picks by class. A payments button can be added after the list is
 * filled.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.MainAdapter;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.RequestKppDateFieldViewHolder;
import ru.velrefen.databinding.ItemRequestInfoControlsBinding;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.Attachment;
import ru.velrefen.domain.models.HashAttachment;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;
import ru.velrefen.domain.models.adapter_items.AttachedFilesList;
import ru.velrefen.domain.models.adapter_items.ContactPersonField;
import ru.velrefen.domain.models.adapter_items.DeadlineDate;
import ru.velrefen.domain.models.adapter_items.KppRequestDates;
import ru.velrefen.domain.models.adapter_items.RequestAddress;
import ru.velrefen.domain.models.adapter_items.RequestComment;
import ru.velrefen.domain.models.adapter_items.RequestInfoControls;
import ru.velrefen.domain.models.adapter_items.RequestItemsInfo;
import ru.velrefen.domain.models.adapter_items.RequestMinInfo;
import ru.velrefen.domain.models.adapter_items.RequestSubject;

/**
 * The blocks of one request's details, each item type with its own row.
 */
public class RequestFullInfoAdapter extends MainAdapter {

    /**
     * Each kind of block has its own row type. TYPE_FIELD covers every class that getItemViewType
     * does not match.
     */
    private static final int TYPE_MIN_INFO = 1;
    private static final int TYPE_ADDRESS = 2;
    private static final int TYPE_FIELD = 3;
    private static final int TYPE_DATE_TIME = 4;
    private static final int TYPE_KPP_DATES = 5;
    private static final int TYPE_DEADLINE = 6;
    private static final int TYPE_FILES = 7;
    private static final int TYPE_CONTROLS = 8;
    private static final int TYPE_PAYMENTS = 9;

    private OnRequestActionClickListener onSendBackForRevisionClickListener;
    private OnRequestActionClickListener onSetRatingClickListener;
    private OnAttachedFileClickListener onImageRemoveClickListener;
    private OnAttachedFileClickListener onImageClickListener;
    private OnAttachedFileClickListener onFileClickListener;
    private OnDynamicAttachmentClickListener onDynamicAttachmentClickListener;
    private OnRequestAttachmentClickListener onRequestAttachmentClickListener;
    private RequestMinInfoViewHolder.RequestNumberClick onRequestNumberClick;
    private RequestPaymentsButtonViewHolder.OnRequestPayClickListener requestPayClickListener;

    public RequestFullInfoAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setOnSendBackForRevisionClickListener(OnRequestActionClickListener listener) {
        onSendBackForRevisionClickListener = listener;
    }

    public void setOnSetRatingClickListener(OnRequestActionClickListener listener) {
        onSetRatingClickListener = listener;
    }

    public void setOnImageRemoveClickListener(OnAttachedFileClickListener listener) {
        onImageRemoveClickListener = listener;
    }

    public void setOnRequestNumberClick(RequestMinInfoViewHolder.RequestNumberClick listener) {
        onRequestNumberClick = listener;
    }

    public void setOnImageClickListener(OnAttachedFileClickListener listener) {
        onImageClickListener = listener;
    }

    public void setOnFileClickListener(OnAttachedFileClickListener listener) {
        onFileClickListener = listener;
    }

    public void setOnDynamicAttachmentClickListener(OnDynamicAttachmentClickListener listener) {
        onDynamicAttachmentClickListener = listener;
    }

    public void setOnRequestAttachmentClickListener(OnRequestAttachmentClickListener listener) {
        onRequestAttachmentClickListener = listener;
    }

    public void setRequestPayClickListener(RequestPaymentsButtonViewHolder.OnRequestPayClickListener listener) {
        requestPayClickListener = listener;
    }

    /**
     * Adds the payments button once, just before the action buttons that close the list.
     */
    public void addPayments(Request request) {
        // Any earlier payments button is removed first, so repeated calls leave exactly one.
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof PaymentsButton) {
                iterator.remove();
            }
        }
        // The button goes at the end, or one place earlier when the last item is the controls
        // block. With 5 items ending in controls, it lands at index 4 and the controls move to 5.
        int position = items.size();
        if (position > 0 && items.get(position - 1) instanceof RequestInfoControls) {
            position--;
        }
        items.add(position, new PaymentsButton(request));
        // The whole list is redrawn because positions shift.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything not matched below, such as subjects, transports, visitors, comments or dynamic
        // fields, becomes a field row.
        Object item = items.get(position);
        if (item instanceof RequestMinInfo) return TYPE_MIN_INFO;
        if (item instanceof RequestAddress) return TYPE_ADDRESS;
        if (item instanceof SlotRegistrationDateTimeItem) return TYPE_DATE_TIME;
        if (item instanceof KppRequestDates) return TYPE_KPP_DATES;
        if (item instanceof DeadlineDate) return TYPE_DEADLINE;
        if (item instanceof AttachedFilesList) return TYPE_FILES;
        if (item instanceof RequestInfoControls) return TYPE_CONTROLS;
        if (item instanceof PaymentsButton) return TYPE_PAYMENTS;
        return TYPE_FIELD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MIN_INFO:
                // The lambda reads onRequestNumberClick at tap time, so this listener works even
                // when it is set after the row was created.
                return new RequestMinInfoViewHolder(inflater, parent, requestNumber -> {
                    if (onRequestNumberClick != null) {
                        onRequestNumberClick.onRequestNumberClick(requestNumber);
                    }
                });
            case TYPE_ADDRESS:
                return new RequestAddressViewHolder(inflater, parent);
            case TYPE_DATE_TIME:
                return new RequestDateTimeViewHolder(inflater, parent);
            case TYPE_KPP_DATES:
                return new RequestKppDateFieldViewHolder(inflater, parent);
            case TYPE_DEADLINE:
                return new DeadlineViewHolder(inflater, parent);
            case TYPE_FILES:
                return new RequestAttachedFilesViewHolder(inflater, parent);
            case TYPE_CONTROLS:
                // The controls row is built from a view binding rather than from a layout id.
                return new RequestInfoControlsViewHolder(ItemRequestInfoControlsBinding.inflate(inflater, parent, false));
            case TYPE_PAYMENTS:
                return new RequestPaymentsButtonViewHolder(inflater, parent);
            default:
                return new RequestInfoFieldViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatch goes by holder class, which matches the item class only through
        // getItemViewType; every cast relies on that pairing.
        if (holder instanceof RequestMinInfoViewHolder) {
            ((RequestMinInfoViewHolder) holder).bind(((RequestMinInfo) item).getRequest());
        } else if (holder instanceof RequestAddressViewHolder) {
            ((RequestAddressViewHolder) holder).bind(((RequestAddress) item).getAddress());
        } else if (holder instanceof RequestDateTimeViewHolder) {
            ((RequestDateTimeViewHolder) holder).bind((SlotRegistrationDateTimeItem) item);
        } else if (holder instanceof RequestKppDateFieldViewHolder) {
            ((RequestKppDateFieldViewHolder) holder).bind(((KppRequestDates) item).getRequest());
        } else if (holder instanceof DeadlineViewHolder) {
            ((DeadlineViewHolder) holder).bind(((DeadlineDate) item).getDate());
        } else if (holder instanceof RequestAttachedFilesViewHolder) {
            ((RequestAttachedFilesViewHolder) holder).bind((AttachedFilesList) item,
                    onImageClickListener, onFileClickListener, onImageRemoveClickListener);
        } else if (holder instanceof RequestInfoControlsViewHolder) {
            ((RequestInfoControlsViewHolder) holder).bind(((RequestInfoControls) item).getRequest(),
                    onSendBackForRevisionClickListener, onSetRatingClickListener);
        } else if (holder instanceof RequestPaymentsButtonViewHolder) {
            ((RequestPaymentsButtonViewHolder) holder).bind(((PaymentsButton) item).request, requestPayClickListener);
        } else if (holder instanceof RequestInfoFieldViewHolder) {
            // Field rows can hold many item classes, so their title and value are picked in
            // bindField.
            bindField((RequestInfoFieldViewHolder) holder, item);
        }
    }

    private void bindField(RequestInfoFieldViewHolder holder, Object item) {
        Context context = holder.itemView.getContext();
        if (item instanceof RequestSubject) {
            holder.bind(context.getString(R.string.request_subject_title), ((RequestSubject) item).getRequest().getSubject());
        } else if (item instanceof Transport) {
            Transport transport = (Transport) item;
            // Car number and model are joined by join, so an empty model leaves only the number.
            holder.bind(context.getString(R.string.kpp_transport_title), join(transport.getCarNumber(), transport.getCarModel()));
        } else if (item instanceof Visitor) {
            holder.bind(context.getString(R.string.kpp_visitor_title), ((Visitor) item).getFullName());
        } else if (item instanceof ContactPersonField) {
            Request request = ((ContactPersonField) item).getRequest();
            holder.bind(context.getString(R.string.request_contact_person_title),
                    join(request.getContactPersonName(), request.getContactPersonPhone()));
        } else if (item instanceof RequestItemsInfo) {
            Request request = ((RequestItemsInfo) item).getRequest();
            // Here the title is the service's product name and the value is the formatted product
            // count.
            holder.bind(request.getService().getProductName(),
                    context.getString(R.string.request_items_count, request.getServiceProductCount()));
        } else if (item instanceof RequestComment) {
            holder.bind(context.getString(R.string.request_comment_title), ((RequestComment) item).getDescription());
        } else if (item instanceof ObjectDynamicField) {
            bindDynamicField(holder, (ObjectDynamicField) item);
        } else {
            // Items of unknown class show their string form with no title.
            holder.bind(null, String.valueOf(item));
        }
    }

    /**
     * A file field shows its picture, or the server file's name, which starts a download on a tap.
     */
    private void bindDynamicField(RequestInfoFieldViewHolder holder, ObjectDynamicField field) {
        // Only fields of type FILE get this handling; the title is set first with no value.
        if (field.hasType("FILE")) {
            holder.bind(field.getName(), null);
            AttachedFile photo = field.getAttachedPhotoFile();
            HashAttachment file = field.getFile();
            // A local image takes precedence over a server file. If the photo is not an image and
            // there is no server file, the row keeps only its title.
            if (photo != null && photo.isImage()) {
                holder.showImage(photo, v -> {
                    if (onImageClickListener != null) {
                        onImageClickListener.onFileClicked(photo);
                    }
                });
            } else if (file != null) {
                // The row is bound again with the file name as its value, and tapping the value
                // passes the server file to the request-attachment listener.
                holder.bind(field.getName(), file.getName());
                holder.setOnValueClickListener(v -> {
                    if (onRequestAttachmentClickListener != null) {
                        onRequestAttachmentClickListener.onAttachmentClicked(file);
                    }
                });
            }
        } else {
            holder.bind(field.getName(), field.getFormattedValue());
        }
    }

    /**
     * Joins two parts with a comma and skips empty ones: ("X", "Y") gives "X, Y" and ("", "Y")
     * gives "Y". When both are empty or null, the second part is returned as it is.
     */
    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) return second;
        if (TextUtils.isEmpty(second)) return first;
        return first + ", " + second;
    }

    /**
     * List item of the payments button.
     */
    private static class PaymentsButton {
        final Request request;

        PaymentsButton(Request request) {
            this.request = request;
        }
    }

    public interface OnRequestActionClickListener {
        void onRequestActionClicked(Request request);
    }

    /**
     * Used for taps and removals on attached files, both in the file strip and in dynamic image
     * fields.
     */
    public interface OnAttachedFileClickListener {
        void onFileClicked(AttachedFile file);
    }

    public interface OnDynamicAttachmentClickListener {
        void onAttachmentClicked(Attachment attachment);
    }

    /**
     * Receives the server file of a dynamic file field when its name is tapped.
     */
    public interface OnRequestAttachmentClickListener {
        void onAttachmentClicked(HashAttachment attachment);
    }
}
