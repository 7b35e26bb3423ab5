/*
 * Models a personal account with separate utilities and repairs balances, receipt flags, two
 * auto-payment settings and receipt e-mail preferences, and carries it between Android components
 * as a Parcelable. Callers pick the balance or auto-payment for a PaymentInfo.Type through
 * getBalance and getAutoPayment, which dispatch to the per-service fields. The auto-payment
 * getters create a default AutoPayment when one is missing and store it, so later calls and later
 * parcelling see that same object. Most fields have no setter and are filled through the Parcel
 * constructor.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalAccount implements Parcelable {
    private long id;
    private String systemId;
    private String number;
    /**
     * Both balances are primitive doubles, so they read as 0.0 whenever nothing has set them.
     */
    private double utilitiesBalance;
    private double repairsBalance;
    private String paymentInsurance;
    private boolean hasUtilitiesReceipts;
    private boolean hasRepairsReceipts;
    private AutoPayment autoPaymentUtilities;
    private AutoPayment autoPaymentRepair;
    private String offerAutoPayUrl;
    private String receiptsEmail;
    /**
     * Boxed so the value can be unknown (null) as well as true or false, and the Parcel format
     * keeps all three states.
     */
    private Boolean receiveReceiptByMail;
    private String newNotConfirmedReceiptsEmail;

    /**
     * The order must match writeToParcel exactly. The receipt-by-mail byte sits between
     * offerAutoPayUrl and receiptsEmail, not where the field is declared.
     */
    protected PersonalAccount(Parcel in) {
        id = in.readLong();
        systemId = in.readString();
        number = in.readString();
        utilitiesBalance = in.readDouble();
        repairsBalance = in.readDouble();
        paymentInsurance = in.readString();
        hasUtilitiesReceipts = in.readByte() != 0;
        hasRepairsReceipts = in.readByte() != 0;
        // Nested AutoPayment objects are read with their own class loader. Because writeParcelable
        // accepts null, an account with no auto-payment comes back as null until a getter fills it
        // in.
        autoPaymentUtilities = in.readParcelable(AutoPayment.class.getClassLoader());
        autoPaymentRepair = in.readParcelable(AutoPayment.class.getClassLoader());
        offerAutoPayUrl = in.readString();
        byte tmpIsReceive = in.readByte();
        // Decodes the tri-state: 0 gives null, 1 gives true, and 2 (or any other byte) gives
        // false.
        receiveReceiptByMail = tmpIsReceive == 0 ? null : tmpIsReceive == 1;
        receiptsEmail = in.readString();
        newNotConfirmedReceiptsEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(systemId);
        dest.writeString(number);
        dest.writeDouble(utilitiesBalance);
        dest.writeDouble(repairsBalance);
        dest.writeString(paymentInsurance);
        dest.writeByte((byte) (hasUtilitiesReceipts ? 1 : 0));
        dest.writeByte((byte) (hasRepairsReceipts ? 1 : 0));
        dest.writeParcelable(autoPaymentUtilities, flags);
        dest.writeParcelable(autoPaymentRepair, flags);
        dest.writeString(offerAutoPayUrl);
        // Encodes null as 0, true as 1 and false as 2, matching the decoding in the Parcel
        // constructor.
        dest.writeByte((byte) (receiveReceiptByMail == null ? 0 : (receiveReceiptByMail ? 1 : 2)));
        dest.writeString(receiptsEmail);
        dest.writeString(newNotConfirmedReceiptsEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalAccount> CREATOR = new Creator<PersonalAccount>() {
        @Override
        public PersonalAccount createFromParcel(Parcel in) {
            return new PersonalAccount(in);
        }

        @Override
        public PersonalAccount[] newArray(int size) {
            return new PersonalAccount[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getSystemId() {
        return systemId;
    }

    public boolean isHasUtilitiesReceipts() {
        return hasUtilitiesReceipts;
    }

    public boolean isHasRepairsReceipts() {
        return hasRepairsReceipts;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public double getUtilitiesBalance() {
        return utilitiesBalance;
    }

    public String getOfferAutoPayUrl() {
        return offerAutoPayUrl;
    }

    public double getRepairsBalance() {
        return repairsBalance;
    }

    /**
     * Creates and stores a utilities AutoPayment on first use, so the result is never null and
     * repeated calls return the same instance.
     */
    public AutoPayment getAutoPaymentUtilities() {
        if (autoPaymentUtilities == null) {
            autoPaymentUtilities = new AutoPayment(AutoPayment.SERVICE_TYPE_UTILITIES);
        }
        return autoPaymentUtilities;
    }

    /**
     * Works the same way as the utilities getter, but the lazily created default is built with the
     * repair service type.
     */
    public AutoPayment getAutoPaymentRepair() {
        if (autoPaymentRepair == null) {
            autoPaymentRepair = new AutoPayment(AutoPayment.SERVICE_TYPE_REPAIR);
        }
        return autoPaymentRepair;
    }

    /**
     * Returns null for any Type other than REPAIR or UTILITIES. A null paymentType throws
     * NullPointerException from the enum switch.
     */
    public AutoPayment getAutoPayment(final PaymentInfo.Type paymentType) {
        switch (paymentType) {
            case REPAIR:
                return getAutoPaymentRepair();
            case UTILITIES:
                return getAutoPaymentUtilities();
        }
        return null;
    }

    /**
     * Falls back to 0 for types other than REPAIR and UTILITIES, so a caller cannot tell that case
     * from a real zero balance. A null paymentType throws just as it does in getAutoPayment.
     */
    public double getBalance(final PaymentInfo.Type paymentType) {
        switch (paymentType) {
            case REPAIR:
                return repairsBalance;
            case UTILITIES:
                return utilitiesBalance;
        }
        return 0;
    }

    public String getReceiptsEmail() {
        return receiptsEmail;
    }

    public Boolean getReceiveReceiptByMail() {
        return receiveReceiptByMail;
    }

    public String getNewNotConfirmedReceiptsEmail() {
        return newNotConfirmedReceiptsEmail;
    }

    public PersonalAccount() {
    }

    public String getPaymentInsurance() {
        return paymentInsurance;
    }

    public void setPaymentInsurance(String paymentInsurance) {
        this.paymentInsurance = paymentInsurance;
    }

    /**
     * Prints the auto-payment fields directly instead of through the getters, so it shows null
     * where a getter would have created a default.
     */
    @Override
    public String toString() {
        return "PersonalAccount{" +
                "id=" + id +
                ", systemId='" + systemId + '\'' +
                ", number='" + number + '\'' +
                ", utilitiesBalance=" + utilitiesBalance +
                ", repairsBalance=" + repairsBalance +
                ", paymentInsurance='" + paymentInsurance + '\'' +
                ", hasUtilitiesReceipts=" + hasUtilitiesReceipts +
                ", hasRepairsReceipts=" + hasRepairsReceipts +
                ", autoPaymentUtilities=" + autoPaymentUtilities +
                ", autoPaymentRepair=" + autoPaymentRepair +
                ", offerAutoPayUrl='" + offerAutoPayUrl + '\'' +
                ", receiptsEmail='" + receiptsEmail + '\'' +
                ", receiveReceiptByMail=" + receiveReceiptByMail +
                ", newNotConfirmedReceiptsEmail='" + newNotConfirmedReceiptsEmail + '\'' +
                '}';
    }
}
