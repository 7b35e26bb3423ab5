/*
 * Holds one tenant request. It is either read from server JSON or built up as a draft for a new
 * request, and it travels between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must stay in step field by field. They use presence bytes for nullable boxed numbers
 * and for rateInfo, and -1 for a null enum. Display helpers turn the raw status string into a
 * localized label and a color through App's context. For a draft, createDynamicFieldsFromService
 * seeds fields from the chosen service, getVisibleObjectDynamicFields filters and orders them, and
 * both validation and RequestCreateData read that filtered list.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;
import ru.velrefen.repository.models.request.BonusBeforePayInfo;

/**
 * Заявка жильца: заявка на услугу (SERVICE) или на пропуск (RECEPTION). Приходит с сервера и
 * собирается приложением при создании новой заявки (фотографии, файлы, динамические поля,
 * контактное лицо, время). Флаги *Loading и showContactPerson - состояние экрана, на сервер не
 * уходят.
 */
public class Request implements Parcelable {

    /**
     * Parcels store this as its ordinal, so reordering constants changes how a parcelled value is
     * read back.
     */
    public enum Type {
        SERVICE,
        RECEPTION
    }

    /**
     * Parcels store this by ordinal too, with -1 for null.
     */
    public enum TemporalityType {
        ONETIME,
        REUSABLE
    }

    /**
     * Raw status values as the server sends them; getStatusStr and getStatusColor match against
     * these exact, case-sensitive strings.
     */
    public static final String STATUS_WAIT_TO_ASSIGN = "WAIT_TO_ASSIGN";
    public static final String STATUS_ASSIGNED = "ASSIGNED";
    public static final String STATUS_IN_PROGRESS = "IN_PROGRESS";
    public static final String STATUS_REJECTED = "REJECTED";
    public static final String STATUS_WAIT = "WAIT";
    public static final String STATUS_SOLVED = "SOLVED";
    public static final String STATUS_CLOSED = "CLOSED";

    private long id;
    // дата создания, "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private String creationDate;
    /**
     * Kept as a plain string so that a status not listed above still loads and falls into the
     * unknown label and default color.
     */
    private String status;
    private Type type;
    private TemporalityType temporalityType;
    private String subject;
    private String description;
    /**
     * Three sources of the service's identity: the full object, the id that RequestCreateData
     * sends, and a stored name used by getFormattedServiceName when the object has no name.
     */
    private Service service;
    private Long serviceId;
    private String serviceName;
    private int serviceProductCount;
    private double price;
    private ConfigurationItem item;
    // "yyyy-MM-dd"
    private String visitStartDate;
    private String visitEndDate;
    private List<Transport> transports;
    private List<Visitor> visitors;
    private DateRequest slotRegistrationDateTime;
    private DateRequest slotReservationForm;
    // "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private String deadlineDate;
    private String contactPersonName;
    private String contactPersonPhone;
    private List<ObjectDynamicField> dynamicFields;
    private List<AttachedFile> files;
    private List<AttachedFile> textFiles;
    private ArrayList<Invoice> invoices;
    private RateInfo rateInfo;
    private boolean ableClientChat;
    /**
     * Boxed so that a missing parent request stays null; the parcel writes a presence byte before
     * it.
     */
    private Integer parentRequestId;
    private BonusBeforePayInfo bonusBeforePayInfo;
    private boolean statusNotification;
    private boolean paymentNotification;
    private boolean chatNotification;

    /**
     * Gson skips transient fields, so these never reach or come from JSON, but writeToParcel still
     * writes them, so screen state survives parcelling.
     */
    private transient boolean showContactPerson;
    private transient boolean creationLoading;
    private transient boolean photosLoading;

    /**
     * Used for JSON parsing and for empty drafts; every field keeps its Java default until set.
     */
    public Request() {
    }

    /**
     * The read order must match writeToParcel exactly; one field out of place shifts every later
     * read.
     */
    protected Request(Parcel in) {
        id = in.readLong();
        creationDate = in.readString();
        status = in.readString();
        int tmpType = in.readInt();
        // -1 marks a null enum; any other value indexes values(), e.g. 1 becomes RECEPTION.
        type = tmpType == -1 ? null : Type.values()[tmpType];
        int tmpTemporalityType = in.readInt();
        temporalityType = tmpTemporalityType == -1 ? null : TemporalityType.values()[tmpTemporalityType];
        subject = in.readString();
        description = in.readString();
        service = in.readParcelable(Service.class.getClassLoader());
        // A 0 byte means serviceId was null and no long follows; 1 means the long follows.
        if (in.readByte() == 0) {
            serviceId = null;
        } else {
            serviceId = in.readLong();
        }
        serviceName = in.readString();
        serviceProductCount = in.readInt();
        price = in.readDouble();
        item = in.readParcelable(ConfigurationItem.class.getClassLoader());
        visitStartDate = in.readString();
        visitEndDate = in.readString();
        // A list written from null by writeTypedList comes back as null here, not as an empty
        // list.
        transports = in.createTypedArrayList(Transport.CREATOR);
        visitors = in.createTypedArrayList(Visitor.CREATOR);
        slotRegistrationDateTime = in.readParcelable(DateRequest.class.getClassLoader());
        slotReservationForm = in.readParcelable(DateRequest.class.getClassLoader());
        deadlineDate = in.readString();
        contactPersonName = in.readString();
        contactPersonPhone = in.readString();
        dynamicFields = in.createTypedArrayList(ObjectDynamicField.CREATOR);
        files = in.createTypedArrayList(AttachedFile.CREATOR);
        textFiles = in.createTypedArrayList(AttachedFile.CREATOR);
        invoices = in.createTypedArrayList(Invoice.CREATOR);
        // rateInfo is stored inline as a presence byte, then value and comment, instead of being
        // Parcelable itself.
        if (in.readByte() != 0) {
            rateInfo = new RateInfo(in.readInt());
            rateInfo.setComment(in.readString());
        }
        ableClientChat = in.readByte() != 0;
        if (in.readByte() == 0) {
            parentRequestId = null;
        } else {
            parentRequestId = in.readInt();
        }
        bonusBeforePayInfo = in.readParcelable(BonusBeforePayInfo.class.getClassLoader());
        statusNotification = in.readByte() != 0;
        paymentNotification = in.readByte() != 0;
        chatNotification = in.readByte() != 0;
        // The transient screen flags are restored last, in the same order they are written.
        showContactPerson = in.readByte() != 0;
        creationLoading = in.readByte() != 0;
        photosLoading = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(creationDate);
        dest.writeString(status);
        // A null type is written as -1, so the reader can tell it apart from ordinal 0 (SERVICE).
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(temporalityType == null ? -1 : temporalityType.ordinal());
        dest.writeString(subject);
        dest.writeString(description);
        dest.writeParcelable(service, flags);
        if (serviceId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(serviceId);
        }
        dest.writeString(serviceName);
        dest.writeInt(serviceProductCount);
        dest.writeDouble(price);
        dest.writeParcelable(item, flags);
        dest.writeString(visitStartDate);
        dest.writeString(visitEndDate);
        dest.writeTypedList(transports);
        dest.writeTypedList(visitors);
        dest.writeParcelable(slotRegistrationDateTime, flags);
        dest.writeParcelable(slotReservationForm, flags);
        dest.writeString(deadlineDate);
        dest.writeString(contactPersonName);
        dest.writeString(contactPersonPhone);
        dest.writeTypedList(dynamicFields);
        dest.writeTypedList(files);
        dest.writeTypedList(textFiles);
        dest.writeTypedList(invoices);
        // This must mirror the reader: presence byte first, then value before comment.
        if (rateInfo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rateInfo.getValue());
            dest.writeString(rateInfo.getComment());
        }
        dest.writeByte((byte) (ableClientChat ? 1 : 0));
        if (parentRequestId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(parentRequestId);
        }
        dest.writeParcelable(bonusBeforePayInfo, flags);
        dest.writeByte((byte) (statusNotification ? 1 : 0));
        dest.writeByte((byte) (paymentNotification ? 1 : 0));
        dest.writeByte((byte) (chatNotification ? 1 : 0));
        dest.writeByte((byte) (showContactPerson ? 1 : 0));
        dest.writeByte((byte) (creationLoading ? 1 : 0));
        dest.writeByte((byte) (photosLoading ? 1 : 0));
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild Request objects from a parcel.
     */
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * Номер заявки для показа, например "Заявка № 42" (строка request_number).
     */
    public String getIdLabel() {
        // The id is passed as a string, so the resource's placeholder receives "42" for id 42.
        return App.getContext().getString(R.string.request_number, String.valueOf(id));
    }

    public Date getDate() {
        // Parsed on each call from the stored creation string with its timezone.
        return DatesHelper.convertToDateWithTimezone(creationDate);
    }

    /**
     * Пустая строка без статуса, "неизвестно" для незнакомого статуса.
     */
    public String getStatusStr() {
        // A switch on a null String throws, so null is handled before the switch and gives an
        // empty label.
        if (status == null) return "";
        int resId;
        switch (status) {
            case STATUS_WAIT_TO_ASSIGN:
                resId = R.string.title_request_state_key_wait_to_assign;
                break;
            case STATUS_ASSIGNED:
                resId = R.string.title_request_state_key_assigned;
                break;
            case STATUS_IN_PROGRESS:
                resId = R.string.title_request_state_key_in_progress;
                break;
            case STATUS_REJECTED:
                resId = R.string.title_request_state_key_rejected;
                break;
            case STATUS_WAIT:
                resId = R.string.title_request_state_key_wait;
                break;
            case STATUS_SOLVED:
                resId = R.string.title_request_state_key_solved;
                break;
            case STATUS_CLOSED:
                resId = R.string.title_request_state_key_closed;
                break;
            // Any status outside the seven constants, e.g. "PAUSED", gets the unknown label.
            default:
                resId = R.string.title_request_state_key_unknown;
        }
        return App.getContext().getString(resId);
    }

    /**
     * Ожидающие и выполняемые заявки - цвет ожидания, выполненные - успеха, отклонённые - тревоги.
     */
    public int getStatusColor() {
        int colorRes;
        // Comparing via the constant's equals lets a null status fall through to the neutral color
        // instead of throwing.
        if (STATUS_WAIT_TO_ASSIGN.equals(status) || STATUS_ASSIGNED.equals(status)
                || STATUS_IN_PROGRESS.equals(status) || STATUS_WAIT.equals(status)) {
            colorRes = R.color.statuses_waiting;
        } else if (STATUS_SOLVED.equals(status) || STATUS_CLOSED.equals(status)) {
            colorRes = R.color.statuses_success;
        } else if (STATUS_REJECTED.equals(status)) {
            colorRes = R.color.statuses_alert;
        } else {
            colorRes = R.color.on_bkg_additional_basic;
        }
        return ContextCompat.getColor(App.getContext(), colorRes);
    }

    /**
     * Название услуги заявки; без услуги - сохранённое название услуги, затем тема.
     */
    public String getFormattedServiceName() {
        // The chain is service name, then serviceName, then subject. For example, a service with
        // an empty name, serviceName "Cleaning" and subject "Leak" gives "Cleaning", and all three
        // missing gives "".
        if (service != null && !TextUtils.isEmpty(service.getName())) {
            return service.getName();
        }
        if (!TextUtils.isEmpty(serviceName)) {
            return serviceName;
        }
        return subject != null ? subject : "";
    }

    public boolean hasStatusNotification() {
        return statusNotification;
    }

    public boolean hasPaymentNotification() {
        return paymentNotification;
    }

    public boolean hasChatNotification() {
        return chatNotification;
    }

    /**
     * Поля новой заявки - копии динамических полей услуги.
     */
    public void createDynamicFieldsFromService() {
        // This replaces any earlier list, so fields the user already filled are discarded. Without
        // a service or its fields, the result is an empty list, not null.
        dynamicFields = new ArrayList<>();
        if (service != null && service.getDynamicFields() != null) {
            for (ObjectDynamicField field : service.getDynamicFields()) {
                dynamicFields.add(field.copyForCreation());
            }
        }
    }

    /**
     * Проверяет каждое показываемое поле; true, когда все они заполнены верно.
     */
    public boolean validateRequestDynamicFields() {
        boolean valid = true;
        // validate runs on every visible field before the AND, so each invalid field gets its own
        // error state even after an earlier one fails.
        for (ObjectDynamicField field : getVisibleObjectDynamicFields()) {
            field.validate();
            valid = valid && field.isFieldValid();
        }
        return valid;
    }

    /**
     * Поля, которые форма жильца умеет показать, в порядке fieldOrder.
     */
    public List<ObjectDynamicField> getVisibleObjectDynamicFields() {
        // A null list yields an empty result. Null entries and fields the tenant form cannot show
        // are dropped.
        List<ObjectDynamicField> result = new ArrayList<>();
        if (dynamicFields != null) {
            for (ObjectDynamicField field : dynamicFields) {
                if (field != null && field.needsShowOnTenantForm()) {
                    result.add(field);
                }
            }
        }
        // A missing fieldOrder counts as Integer.MAX_VALUE, so those fields go last. For example,
        // orders 2, null, 1 become 1, 2, null. The sort is stable, so ties keep their list order.
        Collections.sort(result, (first, second) -> {
            int firstOrder = first.getFieldOrder() == null ? Integer.MAX_VALUE : first.getFieldOrder();
            int secondOrder = second.getFieldOrder() == null ? Integer.MAX_VALUE : second.getFieldOrder();
            return Integer.compare(firstOrder, secondOrder);
        });
        return result;
    }

    /**
     * Keeps the fieldOrder sort of the visible list and drops fields whose isEmpty is true.
     */
    public List<ObjectDynamicField> getVisibleNotEmptyObjectDynamicFields() {
        List<ObjectDynamicField> result = new ArrayList<>();
        for (ObjectDynamicField field : getVisibleObjectDynamicFields()) {
            if (!field.isEmpty()) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * Only visible fields count, so a required field the form cannot show does not make this true.
     */
    public boolean hasRequiredFields() {
        for (ObjectDynamicField field : getVisibleObjectDynamicFields()) {
            if (field.isRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Контактное лицо необязательно, но если указано, нужны и имя, и телефон.
     */
    public boolean isContactPersonValid() {
        // With the contact block hidden, the fields are not checked at all. Otherwise a name
        // without a phone, e.g. "Ann" and "", gives false, while both empty or both filled gives
        // true.
        if (!showContactPerson) return true;
        return TextUtils.isEmpty(contactPersonName) == TextUtils.isEmpty(contactPersonPhone);
    }

    /**
     * The photo list is created on first use, so a request parsed without photos can still accept
     * one.
     */
    public void addPhoto(AttachedFile file) {
        if (files == null) files = new ArrayList<>();
        files.add(file);
    }

    /**
     * Removal relies on AttachedFile equality and does nothing when no list exists yet.
     */
    public void removePhoto(AttachedFile file) {
        if (files != null) files.remove(file);
    }

    public void addFile(AttachedFile file) {
        if (textFiles == null) textFiles = new ArrayList<>();
        textFiles.add(file);
    }

    public void removeFile(AttachedFile file) {
        if (textFiles != null) textFiles.remove(file);
    }

    /**
     * Photos and other files are counted together, with a missing list as 0; for example, 2 photos
     * and 1 document give 3.
     */
    public int getAddedFilesCount() {
        return (files == null ? 0 : files.size()) + (textFiles == null ? 0 : textFiles.size());
    }

    public long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public TemporalityType getTemporalityType() {
        return temporalityType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServiceProductCount() {
        return serviceProductCount;
    }

    public void setServiceProductCount(int serviceProductCount) {
        this.serviceProductCount = serviceProductCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ConfigurationItem getItem() {
        return item;
    }

    public void setItem(ConfigurationItem item) {
        this.item = item;
    }

    /**
     * Uses convertToDate, not the timezone variant, because visit dates are date-only strings.
     */
    public Date getVisitStartDate() {
        return DatesHelper.convertToDate(visitStartDate);
    }

    public Date getVisitEndDate() {
        return DatesHelper.convertToDate(visitEndDate);
    }

    /**
     * When no list is stored, each call returns a fresh empty list, so anything added to it is not
     * kept in the request.
     */
    public List<Transport> getTransports() {
        return transports != null ? transports : new ArrayList<>();
    }

    public List<Visitor> getVisitors() {
        return visitors != null ? visitors : new ArrayList<>();
    }

    public DateRequest getSlotRegistrationDateTime() {
        return slotRegistrationDateTime;
    }

    public DateRequest getSlotReservationForm() {
        return slotReservationForm;
    }

    public void setSlotReservationForm(DateRequest slotReservationForm) {
        this.slotReservationForm = slotReservationForm;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    /**
     * Parsed with the timezone variant, since deadlineDate has the same format as creationDate.
     */
    public Date getDeadlineDateObject() {
        return DatesHelper.convertToDateWithTimezone(deadlineDate);
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getContactPersonPhone() {
        return contactPersonPhone;
    }

    public void setContactPersonPhone(String contactPersonPhone) {
        this.contactPersonPhone = contactPersonPhone;
    }

    /**
     * Unlike getTransports, this can return null when no photos were set or added.
     */
    public List<AttachedFile> getFiles() {
        return files;
    }

    public void setFiles(List<AttachedFile> files) {
        this.files = files;
    }

    public List<AttachedFile> getTextFiles() {
        return textFiles;
    }

    public ArrayList<Invoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    public RateInfo getRateInfo() {
        return rateInfo;
    }

    public boolean getAbleClientChat() {
        return ableClientChat;
    }

    public Integer getParentRequestId() {
        return parentRequestId;
    }

    public void setParentRequestId(Integer parentRequestId) {
        this.parentRequestId = parentRequestId;
    }

    public BonusBeforePayInfo getBonusBeforePayInfo() {
        return bonusBeforePayInfo;
    }

    public void setBonusBeforePayInfo(BonusBeforePayInfo bonusBeforePayInfo) {
        this.bonusBeforePayInfo = bonusBeforePayInfo;
    }

    /**
     * isContactPersonValid reads this flag to decide whether the contact fields are checked at
     * all.
     */
    public boolean isShowContactPerson() {
        return showContactPerson;
    }

    public void setShowContactPerson(boolean showContactPerson) {
        this.showContactPerson = showContactPerson;
    }

    /**
     * Screen-only flag, parcelled but never serialized to JSON.
     */
    public boolean isCreationLoading() {
        return creationLoading;
    }

    public void setCreationLoading(boolean creationLoading) {
        this.creationLoading = creationLoading;
    }

    public boolean isPhotosLoading() {
        return photosLoading;
    }

    public void setPhotosLoading(boolean photosLoading) {
        this.photosLoading = photosLoading;
    }
}
