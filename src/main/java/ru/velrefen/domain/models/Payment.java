/*
 * Represents one payment record for display, with its creation date, service type, client, sum,
 * status and transaction id. It is a Parcelable whose parcel constructor reads the fields in the
 * same order that writeToParcel writes them. Display helpers turn the creation date string into
 * formatted text and the sum into hundredths of a ruble. They also turn the status into a
 * localized label and a color from the app resources.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class Payment implements Parcelable {

    /**
     * Known status values. getStatusStr and getStatusColor switch on them, and any other value is
     * shown as unknown.
     */
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_PROCESSING = "PROCESSING";
    public static final String STATUS_DECLINED = "DECLINED";

    private int id;
    private String creationDate;
    private String serviceType;
    private Client client;
    private double paymentSum; // Сумма платежа в рублях
    private String status;
    private String transactionalId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected Payment(Parcel in) {
        id = in.readInt();
        creationDate = in.readString();
        serviceType = in.readString();
        client = in.readParcelable(Client.class.getClassLoader());
        paymentSum = in.readDouble();
        status = in.readString();
        transactionalId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(creationDate);
        dest.writeString(serviceType);
        dest.writeParcelable(client, flags);
        dest.writeDouble(paymentSum);
        dest.writeString(status);
        dest.writeString(transactionalId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    public String getFormattedCreationDate() {
        // Parses creationDate through DatesHelper.initDates, then formats the result as a date
        // with a time.
        return DatesHelper.getFormattedDateTime(getCreationDateObject());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreationDateObject() {
        return DatesHelper.initDates(creationDate);
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Returns hundredths of a ruble, rounded to the nearest hundredth. For
     * example, 12.5 gives 1250.
     */
    public long getPaymentSum() {
        return Math.round(paymentSum * 100.0);
    }

    public String getTransactionalId() {
        return transactionalId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getStatusStr() {
        // A null status gives an empty string, while an unrecognized non-null status gives the
        // localized "unknown" text. The null check must come first, because a switch on a null
        // String throws NullPointerException.
        if (status == null) return "";
        int descRes;
        switch (status) {
            case STATUS_PROCESSING: {
                descRes = R.string.title_payment_state_key_processing;
                break;
            }
            case STATUS_PAID: {
                descRes = R.string.title_payment_state_key_paid;
                break;
            }
            case STATUS_DECLINED: {
                descRes = R.string.title_payment_state_key_declined;
                break;
            }
            default: {
                descRes = R.string.title_payment_state_key_unknown;
            }
        }
        return App.getContext().getString(descRes);
    }

    public int getStatusColor() {
        int colorRes;
        // Null and unknown statuses share the neutral additional-text color.
        if (status != null) {
            switch (status) {
                case STATUS_PROCESSING:
                    colorRes = R.color.statuses_waiting;
                    break;
                case STATUS_PAID:
                    colorRes = R.color.statuses_success;
                    break;
                case STATUS_DECLINED:
                    colorRes = R.color.statuses_alert;
                    break;
                default:
                    colorRes = R.color.on_bkg_additional_basic;
            }
        } else {
            colorRes = R.color.on_bkg_additional_basic;
        }
        // Resolves the resource id to a color int through the application context, so the caller
        // gets a ready color value rather than a resource id.
        return ContextCompat.getColor(App.getContext(), colorRes);
    }

    @Override
    public String toString() {
        return "Payment{" +
                "id=" + id +
                ", creationDate='" + creationDate + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", client=" + client +
                ", paymentSum=" + paymentSum +
                ", status='" + status + '\'' +
                ", transactionalId='" + transactionalId + '\'' +
                '}';
    }
}
