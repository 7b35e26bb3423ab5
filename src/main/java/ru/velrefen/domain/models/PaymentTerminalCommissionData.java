/*
 * Carries the same commission fields as PaymentTerminalCommission, but takes its id from the
 * paymoInfoId JSON key and has only an empty constructor, so instances come from Gson or from a
 * Parcel. Reading and writing share one fixed field order, with each nullable Long preceded by a
 * 0/1 presence byte.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentTerminalCommissionData implements Parcelable {
    @SerializedName("paymoInfoId")
    private Long id;
    @SerializedName("type")
    private String type;
    @SerializedName("offerUrl")
    private String offerUrl;
    @SerializedName("paymentSystem")
    private String paymentSystem = "PAYMO";
    @SerializedName("paymoCommissionPercentage")
    private Long commission;
    @SerializedName("paymoMinCommissionInKopeks")
    private Long minCommissionEdge;

    public PaymentTerminalCommissionData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change on one side must
     * be made on the other.
     */
    protected PaymentTerminalCommissionData(Parcel in) {
        id = in.readLong();
        type = in.readString();
        offerUrl = in.readString();
        paymentSystem = in.readString();
        // A 0 byte stands for a null value with no long after it. A 1 byte means a long follows.
        if (in.readByte() == 0) {
            commission = null;
        } else {
            commission = in.readLong();
        }
        if (in.readByte() == 0) {
            minCommissionEdge = null;
        } else {
            minCommissionEdge = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Produces the same layout as PaymentTerminalCommission. For example, no commission and a
        // minimum of 500 give byte 0, byte 1, long 500.
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(offerUrl);
        dest.writeString(paymentSystem);
        if (commission == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(commission);
        }
        if (minCommissionEdge == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(minCommissionEdge);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentTerminalCommissionData> CREATOR = new Creator<PaymentTerminalCommissionData>() {
        @Override
        public PaymentTerminalCommissionData createFromParcel(Parcel in) {
            return new PaymentTerminalCommissionData(in);
        }

        @Override
        public PaymentTerminalCommissionData[] newArray(int size) {
            return new PaymentTerminalCommissionData[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public Long getCommission() {
        return commission;
    }

    public Long getMinCommission() {
        return minCommissionEdge;
    }
}
