/*
 * Holds the account number, optional account system id, absolute balance and receipt period that a
 * verification step needs, built from registration input or scanned QR data. Both source
 * constructors copy whatever is present and store the period as a server-formatted string. The
 * class passes between Android components as a Parcelable, so the order of writes in writeToParcel
 * must match the order of reads in the Parcel constructor. isVerificationValid and
 * isReceiptPeriodValid are the checks callers use before going on.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import ru.velrefen.modern.helpers.DatesHelper;

public class VerificationData implements Parcelable {

    private String accountSystemId;
    private String accountNumber;
    /**
     * Null means no sum was supplied, and isVerificationValid then fails.
     */
    private Long utilitiesBalance;
    /**
     * Stored as a server-formatted string; getReceiptPeriod turns it back into a Date through
     * DatesHelper.
     */
    private String date;

    public VerificationData() {
    }

    public VerificationData(RegistrationData registrationData) {
        // When the registration carries an account object, both its system id and its number are
        // copied; otherwise only the manually entered number is used and accountSystemId stays
        // null.
        if (registrationData.getAisAccount() != null) {
            this.accountSystemId = registrationData.getAisAccount().getAccountSystemId();
            this.accountNumber = registrationData.getAisAccount().getAccountNumber();
        } else {
            this.accountNumber = registrationData.getManualAccountNumber();
        }
        if (registrationData.getSum() != null) {
            // The sum is kept in kopecks, as a non-negative count: -5000 gives 5000.
            this.utilitiesBalance = Math.abs(registrationData.getSum().longValue());
        }
        if (registrationData.getReceiptPeriod() != null) {
            this.date = DatesHelper.getFormattedServerDate(registrationData.getReceiptPeriod());
        }
    }

    /**
     * The QR path never sets accountSystemId, so it stays null for QR-built data.
     */
    public VerificationData(QrData qrData) {
        this.accountNumber = qrData.getPersAcc();
        if (qrData.getSum() != null) {
            this.utilitiesBalance = Math.abs(qrData.getSum().longValue());
        }
        if (qrData.getPaymPeriodDate() != null) {
            this.date = DatesHelper.getFormattedServerDate(qrData.getPaymPeriodDate());
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, a presence byte with an
     * optional long, then the date.
     */
    protected VerificationData(Parcel in) {
        this.accountSystemId = in.readString();
        this.accountNumber = in.readString();
        // A zero byte marks a null balance; any other byte means a long value follows.
        if (in.readByte() == 0) {
            this.utilitiesBalance = null;
        } else {
            this.utilitiesBalance = in.readLong();
        }
        this.date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountSystemId);
        dest.writeString(this.accountNumber);
        if (this.utilitiesBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.utilitiesBalance);
        }
        dest.writeString(this.date);
    }

    public static final Creator<VerificationData> CREATOR = new Creator<VerificationData>() {
        @Override
        public VerificationData createFromParcel(Parcel in) {
            return new VerificationData(in);
        }

        @Override
        public VerificationData[] newArray(int size) {
            return new VerificationData[size];
        }
    };

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setUtilitiesBalance(Long utilitiesBalance) {
        this.utilitiesBalance = utilitiesBalance;
    }

    /**
     * Both parts must hold: account "123" with a null balance gives false, and an empty account
     * with balance 5000 also gives false.
     */
    public boolean isVerificationValid() {
        return !TextUtils.isEmpty(accountNumber) && utilitiesBalance != null;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public Long getUtilitiesBalance() {
        return utilitiesBalance;
    }

    public String getAccountSystemId() {
        return accountSystemId;
    }

    public String getDate() {
        return date;
    }

    public Date getReceiptPeriod() {
        return DatesHelper.convertToDate(date);
    }

    /**
     * The limit is now minus four months, and after() is strict, so a period at that exact instant
     * or earlier is invalid.
     */
    public boolean isReceiptPeriodValid() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -4);

        return getReceiptPeriod().after(calendar.getTime());
    }

    public void setReceiptPeriod(Date receiptPeriod) {
        // A null argument leaves the current date untouched rather than clearing it.
        if (receiptPeriod != null) {
            this.date = DatesHelper.getFormattedServerDate(receiptPeriod);
        }
    }
}
