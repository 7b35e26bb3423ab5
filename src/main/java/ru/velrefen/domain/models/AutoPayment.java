/*
 * Holds an automatic payment setting for one service type, and it can be passed between Android
 * components as a Parcelable. isOn compares the status with the "on" constant, and
 * isExistsOnServer treats a present id as a record that exists on the server. getNextPayDate turns
 * the stored date string into a Date, or falls back to one month ahead when no date is stored. The
 * parcel constructor reads the fields back in the same order that writeToParcel writes them.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

import ru.velrefen.modern.helpers.DatesHelper;

public class AutoPayment implements Parcelable {
    public static String AUTO_PAYMENT_STATUS_OFF = "STOPPED";
    public static String AUTO_PAYMENT_STATUS_ON = "WAITING_FOR_RECALCULATION";

    public static String SERVICE_TYPE_REPAIR = "REPAIR";
    public static String SERVICE_TYPE_UTILITIES = "UTILITIES";

    private Integer id;
    private String nextPayDate;
    private String serviceType;
    private String status;
    private String email;

    public AutoPayment() {
    }

    public AutoPayment(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A null id means that no server id has been set on this object.
     */
    public boolean isExistsOnServer() {
        return id != null;
    }

    public boolean isOn() {
        // Calling equals on the constant keeps a null status from throwing; a null status gives
        // false.
        return AUTO_PAYMENT_STATUS_ON.equals(status);
    }

    public Integer getId() {
        return id;
    }

    public Date getNextPayDate() {
        // Without a stored date, the result is now plus one calendar month. Calendar clamps the
        // day to the end of the shorter month, so March 31 becomes April 30.
        if (nextPayDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            return calendar.getTime();
        } else {
            return DatesHelper.initDates(nextPayDate);
        }
    }

    @Override
    public String toString() {
        return "AutoPayment{" +
                "id=" + id +
                ", nextPayDate='" + nextPayDate + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", status='" + status + '\'' +
                ", email='" + email + '\'' +
                '}';
    }


    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the value's type along with the value, which lets a null id come back
        // as null. The order of these writes must match the reads in the parcel constructor below.
        dest.writeValue(this.id);
        dest.writeString(this.status);
        dest.writeString(this.nextPayDate);
        dest.writeString(this.serviceType);
        dest.writeString(this.email);
    }

    protected AutoPayment(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
        this.nextPayDate = in.readString();
        this.serviceType = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<AutoPayment> CREATOR = new Parcelable.Creator<AutoPayment>() {
        @Override
        public AutoPayment createFromParcel(Parcel source) {
            return new AutoPayment(source);
        }

        @Override
        public AutoPayment[] newArray(int size) {
            return new AutoPayment[size];
        }
    };

    // endregion

}
