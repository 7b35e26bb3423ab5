/*
 * Carries the same payment status fields as AccountPaymentStatus, but keeps the terminal details
 * in their data form, PaymentTerminalCommissionData. getPaymoInfo converts that data into a
 * PaymentTerminalCommission each time it is called, and getTypeString exposes the raw type string
 * alongside the mapped enum. Parcelling writes and reads the fields in one fixed order, with the
 * debtor flag packed into a single byte.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//класс представляет в себе треемый статус ЛС
public class AccountPaymentStatusData implements Parcelable {
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_PAYMENT_WAITING = "PAYMENT_WAITING";

    private String status;
    private double sum;
    private List<ConfigurationItem> items;
    private PaymentTerminalCommissionData paymoInfo;
    private String type;
    private Boolean isDebtor;

    public AccountPaymentStatusData(){}

    /**
     * The read order must mirror writeToParcel field by field, or later values are read from the
     * wrong positions.
     */
    protected AccountPaymentStatusData(Parcel in) {
        status = in.readString();
        sum = in.readDouble();
        items = in.createTypedArrayList(ConfigurationItem.CREATOR);
        paymoInfo = in.readParcelable(PaymentTerminalCommission.class.getClassLoader());
        type = in.readString();
        // 0 - null, 1 - true, 2 - false
        byte tmpIsDebtor = in.readByte();
        // Byte 0 restores null; any value other than 1 reads as false.
        isDebtor = tmpIsDebtor == 0 ? null : tmpIsDebtor == 1;
    }

    public String getStatus() {
        return status;
    }

    public double getSum() {
        return sum;
    }

    public List<ConfigurationItem> getItems() {
        return items;
    }

    public boolean isPaid(){
        // A null status gives false, since equalsIgnoreCase is called on the constant.
        return STATUS_PAID.equalsIgnoreCase(status);
    }

    public String getTypeString() {
        // Returns the stored string unchanged, whereas getType turns unknown strings into null.
        return type;
    }

    public PaymentInfo.Type getType() {
        // Exact, case-sensitive match of the server code; for example "MASSIVE_TOTAL" gives
        // BULK_TOTAL_PAYMENT, and anything unlisted, including null, gives null.
        if ("MASSIVE_TOTAL".equals(type))
            return PaymentInfo.Type.BULK_TOTAL_PAYMENT;
        else if ("MASSIVE_UTILITIES".equals(type))
            return PaymentInfo.Type.BULK_UTILITIES_PAYMENT;
        else if ("MASSIVE_REPAIRS".equals(type))
            return PaymentInfo.Type.BULK_REPAIR_PAYMENT;
        else if ("SINGLE_UTILITY".equals(type))
            return PaymentInfo.Type.UTILITIES;
        else if ("SINGLE_REPAIR".equals(type))
            return PaymentInfo.Type.REPAIR;
        else
            return null;
    }

    public PaymentTerminalCommission getPaymoInfo() {
        // Builds a fresh domain object on each call, so two calls return two distinct instances.
        return mapToDomain(paymoInfo);
    }

    public Boolean isDebtor() {
        return isDebtor;
    }

    public void setIsDebtor(Boolean isDebtor) {
        this.isDebtor = isDebtor;
    }

    /**
     * A null input gives null; otherwise the fields are passed to the PaymentTerminalCommission
     * constructor in its argument order: id, type, offer URL, payment system, commission and
     * minimum commission.
     */
    private PaymentTerminalCommission mapToDomain(PaymentTerminalCommissionData data) {
        if (data == null)
            return null;
        return new PaymentTerminalCommission(
                Long.valueOf(data.getId()),
                data.getType(),
                data.getOfferUrl(),
                data.getPaymentSystem(),
                data.getCommission(),
                data.getMinCommission()
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeDouble(sum);
        dest.writeTypedList(items);
        dest.writeParcelable(paymoInfo, flags);
        dest.writeString(type);
        // Same one-byte encoding as the constructor reads: null is 0, true is 1, false is 2.
        dest.writeByte((byte) (isDebtor == null ? 0 : isDebtor ? 1 : 2));
    }

    public static final Creator<AccountPaymentStatusData> CREATOR = new Creator<AccountPaymentStatusData>() {
        @Override
        public AccountPaymentStatusData createFromParcel(Parcel in) {
            return new AccountPaymentStatusData(in);
        }

        @Override
        public AccountPaymentStatusData[] newArray(int size) {
            return new AccountPaymentStatusData[size];
        }
    };
}
