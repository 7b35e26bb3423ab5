/*
 * Holds one account's payment status as the server reports it: a status string, a sum,
 * configuration items, terminal commission details, a payment type string and a three-state debtor
 * flag. Gson fills the fields from JSON, and Android moves the object between components through
 * Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * because a Parcel carries no field names.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//класс представляет в себе треемый статус ЛС
public class AccountPaymentStatus implements Parcelable {
    /**
     * isPaid compares against this ignoring case, so "paid" or "Paid" also count as paid.
     */
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_PAYMENT_WAITING = "PAYMENT_WAITING";

    private String status;
    private double sum;
    private List<ConfigurationItem> items;
    /**
     * Gson reads this field from the JSON key "terminal", not from the Java field name.
     */
    @SerializedName("terminal")
    private PaymentTerminalCommission paymoInfo;
    private String type;
    private Boolean isDebtor;

    public AccountPaymentStatus(){}

    public AccountPaymentStatus(String status, double sum, List<ConfigurationItem> items, PaymentTerminalCommission paymoInfo, String type, Boolean isDebtor) {
        this.status = status;
        this.sum = sum;
        this.items = items;
        this.paymoInfo = paymoInfo;
        this.type = type;
        this.isDebtor = isDebtor;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * shift every later value.
     */
    protected AccountPaymentStatus(Parcel in) {
        status = in.readString();
        sum = in.readDouble();
        items = in.createTypedArrayList(ConfigurationItem.CREATOR);
        paymoInfo = in.readParcelable(PaymentTerminalCommission.class.getClassLoader());
        type = in.readString();
        // 0 - null, 1 - true, 2 - false
        byte tmpIsDebtor = in.readByte();
        // Any byte other than 0 or 1 also reads as false, so only 0 brings back a null flag.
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
        // The call is made on the constant, so a null status gives false instead of throwing.
        return STATUS_PAID.equalsIgnoreCase(status);
    }

    public PaymentInfo.Type getType() {
        // Matching is exact and case-sensitive: "SINGLE_REPAIR" gives REPAIR, but "single_repair",
        // an unknown string or null gives null, which callers must handle.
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
        return paymoInfo;
    }

    public Boolean isDebtor() {
        return isDebtor;
    }

    public void setIsDebtor(Boolean isDebtor) {
        this.isDebtor = isDebtor;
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
        // Packs the nullable Boolean into one byte: null becomes 0, true becomes 1 and false
        // becomes 2, matching the decoding in the Parcel constructor.
        dest.writeByte((byte) (isDebtor == null ? 0 : isDebtor ? 1 : 2));
    }

    public static final Creator<AccountPaymentStatus> CREATOR = new Creator<AccountPaymentStatus>() {
        @Override
        public AccountPaymentStatus createFromParcel(Parcel in) {
            return new AccountPaymentStatus(in);
        }

        @Override
        public AccountPaymentStatus[] newArray(int size) {
            return new AccountPaymentStatus[size];
        }
    };
}
