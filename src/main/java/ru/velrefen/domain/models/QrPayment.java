/*
 * Represents one past payment for display and for building QrData to repeat it. The only
 * constructor declared reads a Parcel, and there are no setters. Nested ClientData and CompanyData
 * travel inside the same parcel, each behind a presence byte. Status and creation date are kept as
 * raw strings and are turned into localized text, a color and a formatted date only when their
 * getters run, through the application context.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

/**
 * Платёж по квитанции или свободным реквизитам: сумма в рублях, статус, данные плательщика
 * (clientData) и получателя (companyData).
 */
public class QrPayment implements Parcelable {

    /**
     * The three status values the getters recognise. Matching is case-sensitive, so "paid" or any
     * other string falls to the default branch.
     */
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_PROCESSING = "PROCESSING";
    public static final String STATUS_DECLINED = "DECLINED";

    private long id;
    private String creationDate;
    /**
     * Roubles as a double, unlike QrData.sum, which is in kopecks; QrData converts with
     * Math.round(paymentSum * 100).
     */
    private double paymentSum;
    private String status;
    private ClientData clientData;
    private CompanyData companyData;

    protected QrPayment(Parcel in) {
        id = in.readLong();
        creationDate = in.readString();
        paymentSum = in.readDouble();
        status = in.readString();
        // Each nested object is rebuilt field by field behind a presence byte, matching
        // writeToParcel. The enclosing class may set the nested private fields directly because
        // Java allows that within one top-level class.
        if (in.readByte() != 0) {
            clientData = new ClientData();
            clientData.fullName = in.readString();
            clientData.personalAccount = in.readString();
            clientData.address = in.readString();
            clientData.destination = in.readString();
            // paymentPeriod stays a string here and becomes a Date only in
            // ClientData.getPaymentPeriod.
            clientData.paymentPeriod = in.readString();
        }
        if (in.readByte() != 0) {
            companyData = new CompanyData();
            companyData.recipient = in.readString();
            companyData.itn = in.readString();
            companyData.checkingAccount = in.readString();
            companyData.bankName = in.readString();
            companyData.correspondentAccount = in.readString();
            companyData.bic = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(creationDate);
        dest.writeDouble(paymentSum);
        dest.writeString(status);
        // Writes 0 for a missing block, or 1 followed by its strings. Both blocks use the same
        // field order as the reader.
        if (clientData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(clientData.fullName);
            dest.writeString(clientData.personalAccount);
            dest.writeString(clientData.address);
            dest.writeString(clientData.destination);
            dest.writeString(clientData.paymentPeriod);
        }
        if (companyData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(companyData.recipient);
            dest.writeString(companyData.itn);
            dest.writeString(companyData.checkingAccount);
            dest.writeString(companyData.bankName);
            dest.writeString(companyData.correspondentAccount);
            dest.writeString(companyData.bic);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QrPayment> CREATOR = new Creator<QrPayment>() {
        @Override
        public QrPayment createFromParcel(Parcel in) {
            return new QrPayment(in);
        }

        @Override
        public QrPayment[] newArray(int size) {
            return new QrPayment[size];
        }
    };

    public String getFormattedCreationDate() {
        // Parses and formats the stored string again on every call; nothing is cached.
        return DatesHelper.getFormattedDateTime(DatesHelper.initDates(creationDate));
    }

    public double getPaymentSum() {
        return paymentSum;
    }

    public ClientData getClientData() {
        return clientData;
    }

    public CompanyData getCompanyData() {
        return companyData;
    }

    /**
     * Пустая строка без статуса, "неизвестно" для незнакомого статуса.
     */
    public String getStatusStr() {
        // This null check has to come before the switch, because switching on a null String throws
        // NullPointerException.
        if (status == null) return "";
        int descRes;
        switch (status) {
            case STATUS_PROCESSING:
                descRes = R.string.title_payment_state_key_processing;
                break;
            case STATUS_PAID:
                descRes = R.string.title_payment_state_key_paid;
                break;
            case STATUS_DECLINED:
                descRes = R.string.title_payment_state_key_declined;
                break;
            // Any unrecognised non-null status, for example "REFUNDED", shows the unknown-state
            // text.
            default:
                descRes = R.string.title_payment_state_key_unknown;
        }
        return App.getContext().getString(descRes);
    }

    public int getStatusColor() {
        int colorRes;
        // Constant-first equals is null-safe, so a null status gets the basic color here, while
        // getStatusStr returns an empty string.
        if (STATUS_PROCESSING.equals(status)) {
            colorRes = R.color.statuses_waiting;
        } else if (STATUS_PAID.equals(status)) {
            colorRes = R.color.statuses_success;
        } else if (STATUS_DECLINED.equals(status)) {
            colorRes = R.color.statuses_alert;
        } else {
            colorRes = R.color.on_bkg_additional_basic;
        }
        // Returns a resolved color int, not a resource id.
        return ContextCompat.getColor(App.getContext(), colorRes);
    }

    /**
     * Плательщик: ФИО, лицевой счёт, адрес, назначение платежа и период ("yyyy-MM-dd").
     */
    public static class ClientData {
        private String fullName;
        private String personalAccount;
        private String address;
        private String destination;
        private String paymentPeriod;

        public String getFullName() {
            return fullName;
        }

        public String getPersonalAccount() {
            return personalAccount;
        }

        public String getAddress() {
            return address;
        }

        public String getDestination() {
            return destination;
        }

        /**
         * Converts on every call, and QrData formats the result only when it is non-null.
         */
        public Date getPaymentPeriod() {
            return DatesHelper.convertToDate(paymentPeriod);
        }
    }

    /**
     * Получатель: название, ИНН, расчётный счёт, банк, корр. счёт и БИК.
     */
    public static class CompanyData {
        /**
         * Each field maps onto one QrData field in its constructor: itn to payeeINN,
         * checkingAccount to personalAcc and correspondentAccount to correspAcc.
         */
        private String recipient;
        private String itn;
        private String checkingAccount;
        private String bankName;
        private String correspondentAccount;
        private String bic;

        public String getRecipient() {
            return recipient;
        }

        public String getItn() {
            return itn;
        }

        public String getCheckingAccount() {
            return checkingAccount;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCorrespondentAccount() {
            return correspondentAccount;
        }

        public String getBic() {
            return bic;
        }
    }
}
