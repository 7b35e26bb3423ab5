/*
 * Holds one payment-terminal commission record that Gson fills from JSON and that passes between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: id, type, offerUrl and paymentSystem, then the two nullable Longs,
 * each behind a presence byte. The getters only hand back the stored values and compute nothing.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentTerminalCommission implements Parcelable {
    @SerializedName("id")
    private Long id;
    @SerializedName("type")
    private String type;
    @SerializedName("offerUrl")
    private String offerUrl;
    @SerializedName("paymentSystem")
    private String paymentSystem;
    @SerializedName("paymoCommissionPercentage")
    private Long commission;
    @SerializedName("paymoMinCommissionInKopeks")
    private Long minCommissionEdge;

    /**
     * Gson builds objects through an available no-argument constructor and then sets only the keys
     * present in the JSON, so a payload without paymentSystem keeps PAYMO.
     */
    public PaymentTerminalCommission() {
        paymentSystem = "PAYMO";
    }

    public PaymentTerminalCommission(Long id, String type, String offerUrl, String paymentSystem, Long commission, Long minCommissionEdge) {
        this.id = id;
        this.type = type;
        this.offerUrl = offerUrl;
        this.paymentSystem = paymentSystem;
        this.commission = commission;
        this.minCommissionEdge = minCommissionEdge;
    }

    /**
     * Each read must mirror writeToParcel field by field, since reordering either side shifts
     * every later value. The PAYMO assignment is replaced by whatever string was written for
     * paymentSystem.
     */
    protected PaymentTerminalCommission(Parcel in) {
        paymentSystem = "PAYMO";
        id = in.readLong();
        type = in.readString();
        offerUrl = in.readString();
        paymentSystem = in.readString();
        // A zero byte means the writer saw null and put no long after it. A non-zero byte is
        // followed by the value.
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
        // Each nullable Long is written as a flag byte plus an optional long. For example,
        // commission 3 with no minimum gives byte 1, long 3, byte 0.
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(offerUrl);
        dest.writeString(paymentSystem);
        // The flag byte must come before the value so the reader knows whether to consume a long.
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

    public static final Creator<PaymentTerminalCommission> CREATOR = new Creator<PaymentTerminalCommission>() {
        @Override
        public PaymentTerminalCommission createFromParcel(Parcel in) {
            return new PaymentTerminalCommission(in);
        }

        @Override
        public PaymentTerminalCommission[] newArray(int size) {
            return new PaymentTerminalCommission[size];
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
