/*
 * Carries what a payment screen needs: the kind of service being paid, a balance kept in
 * hundredths, a rebill flag, an email and the payment system to use. Each Type entry maps to a
 * string resource for its label. Both enums are parcelled by ordinal, with -1 standing for null.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ru.velrefen.R;

public class PaymentInfo implements Parcelable {

    /**
     * Declaration order sets each constant's ordinal. writeToParcel and the parcel constructor
     * index by ordinal, so both ends must share the same constant order.
     */
    public enum Type {
        REPAIR(R.string.payment_type_repair),
        UTILITIES(R.string.payment_type_utilities),
        UTILITIES_WITH_INSURANCE(R.string.payment_type_utilities_with_insurance),
        INVOICE(R.string.payment_type_invoices),
        OPEN_REQUISITES(R.string.payment_type_qr),
        BULK_TOTAL_PAYMENT(R.string.payment_type_utilities_and_repair),
        BULK_UTILITIES_PAYMENT(R.string.payment_type_utilities),
        BULK_REPAIR_PAYMENT(R.string.payment_type_bulk_repair);

        private int descResId;

        Type(@StringRes int descResId) {
            this.descResId = descResId;
        }

        @StringRes
        public int getDescriptionResId() {
            return descResId;
        }
    }

    public enum PaymentSystem {
        PAYMO,
        RBS
    }

    private Type serviceType;
    private long balance;
    private boolean rebill;
    private String email;
    /**
     * Defaults to PAYMO until it is set, but a parcel can still restore it as null.
     */
    private PaymentSystem paymentSystem = PaymentSystem.PAYMO;

    public Type getServiceType() {
        return serviceType;
    }

    public void setServiceType(Type serviceType) {
        this.serviceType = serviceType;
    }

    public PaymentSystem getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(PaymentSystem paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public boolean isBalanceNegative() {
        return balance < 0;
    }

    public long getBalance() {
        return balance;
    }

    public long getAbsoluteBalance() {
        // The magnitude of the balance, so -375 gives 375.
        return Math.abs(balance);
    }

    public void setBalance(long balance) {
        // Stores the long as it is. A call with an int argument such as setBalance(5) picks this
        // overload, because Java prefers widening to long over widening to double. It therefore
        // stores 5, not 500.
        this.balance = balance;
    }

    public void setBalance(double balance) {
        // Scales the value by 100 and rounds it to the nearest long, so 12.5 becomes 1250 and
        // -3.75 becomes -375.
        this.balance = Math.round(100 * balance);
    }

    public boolean getRebill() {
        return rebill;
    }

    public void setRebill(boolean rebill) {
        this.rebill = rebill;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type and the ordinal otherwise. The constructor below turns -1 back
        // into null.
        dest.writeInt(this.serviceType == null ? -1 : this.serviceType.ordinal());
        dest.writeLong(this.balance);
        dest.writeByte(this.rebill ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
        dest.writeInt(this.paymentSystem != null ? this.paymentSystem.ordinal() : -1);
    }

    protected PaymentInfo(Parcel in) {
        int tmpServiceType = in.readInt();
        // Any value other than -1 indexes Type.values() directly, so an ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        this.serviceType = tmpServiceType == -1 ? null : Type.values()[tmpServiceType];
        this.balance = in.readLong();
        this.rebill = in.readByte() != 0;
        this.email = in.readString();
        int tmpPaymentSystem = in.readInt();
        this.paymentSystem = tmpPaymentSystem == -1 ? null : PaymentSystem.values()[tmpPaymentSystem];
    }

    public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return new PaymentInfo(source);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
