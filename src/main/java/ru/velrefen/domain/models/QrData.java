/*
 * Holds payment requisites for display and for repeating a payment. Values arrive either through
 * the QrPayment constructor, which maps a past payment's payer and recipient data and converts its
 * rouble sum to kopecks, or field by field through setters. The Parcel constructor and
 * writeToParcel move the same fourteen fields in one fixed order. getPaymPeriodDate and
 * getFullUserName derive display values from the stored strings without changing them.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.velrefen.helpers.StringsHelper;

/**
 * Реквизиты платежа по квитанции (QR-код ГОСТ Р 56042 или ввод вручную). persAcc - лицевой
 * счёт плательщика, personalAcc - расчётный счёт получателя, paymPeriod - период оплаты "MMyy",
 * sum - сумма в копейках. Имена getPersonalAсс и setPersonalAсс пишутся так, как их пишут вызывающие:
 * последние две буквы кириллические.
 */
public class QrData implements Parcelable {
    private String firstName;
    private String lastName;
    private String middleName;
    private String payerAddress;
    private String persAcc;
    private String personalAcc;
    private String bankName;
    private String bic;
    private String correspAcc;
    private String recipientName;
    private String payeeINN;
    private String purpose;
    private String paymPeriod;
    private Long sum;

    public QrData() {
    }

    /**
     * Реквизиты для повтора платежа. ФИО разбивается по пробелам: фамилия, имя, отчество.
     */
    public QrData(QrPayment qrPayment) {
        // If client data is missing, the payer fields stay null, and if company data is missing,
        // the recipient fields stay null. The sum is converted in either case.
        QrPayment.ClientData clientData = qrPayment.getClientData();
        if (clientData != null) {
            String fullName = clientData.getFullName();
            if (fullName != null) {
                // The limit of 3 puts everything after the second word into the middle name: "A B
                // C D" gives last name A, first name B and middle name "C D". A single word fills
                // only the last name. A blank name trims to "", and split then returns one empty
                // part, so lastName becomes "" rather than staying null.
                String[] parts = fullName.trim().split("\\s+", 3);
                if (parts.length > 0) lastName = parts[0];
                if (parts.length > 1) firstName = parts[1];
                if (parts.length > 2) middleName = parts[2];
            }
            payerAddress = clientData.getAddress();
            persAcc = clientData.getPersonalAccount();
            purpose = clientData.getDestination();
            // getPaymentPeriod parses its string on every call, and only a non-null result is
            // formatted. A period in month 7 of a year ending in 25 gives "0725". Locale.US keeps
            // the text independent of the device locale.
            if (clientData.getPaymentPeriod() != null) {
                paymPeriod = new SimpleDateFormat("MMyy", Locale.US).format(clientData.getPaymentPeriod());
            }
        }
        QrPayment.CompanyData companyData = qrPayment.getCompanyData();
        if (companyData != null) {
            recipientName = companyData.getRecipient();
            payeeINN = companyData.getItn();
            personalAcc = companyData.getCheckingAccount();
            bankName = companyData.getBankName();
            correspAcc = companyData.getCorrespondentAccount();
            bic = companyData.getBic();
        }
        // Math.round of roubles times 100 gives kopecks as a long, so 1234.56 becomes 123456.
        // Rounding also absorbs binary error: 0.29 * 100 is 28.999999999999996 as a double, which
        // rounds to 29.
        sum = Math.round(qrPayment.getPaymentSum() * 100);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * position in both.
     */
    protected QrData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        payerAddress = in.readString();
        persAcc = in.readString();
        personalAcc = in.readString();
        bankName = in.readString();
        bic = in.readString();
        correspAcc = in.readString();
        recipientName = in.readString();
        payeeINN = in.readString();
        purpose = in.readString();
        paymPeriod = in.readString();
        // A flag byte comes before the sum: 0 means null and no long follows; any other value
        // means one long follows.
        if (in.readByte() == 0) {
            sum = null;
        } else {
            sum = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(payerAddress);
        dest.writeString(persAcc);
        dest.writeString(personalAcc);
        dest.writeString(bankName);
        dest.writeString(bic);
        dest.writeString(correspAcc);
        dest.writeString(recipientName);
        dest.writeString(payeeINN);
        dest.writeString(purpose);
        dest.writeString(paymPeriod);
        // The flag byte lets a null Long survive the parcel, because unboxing null for writeLong
        // would throw.
        if (sum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sum);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QrData> CREATOR = new Creator<QrData>() {
        @Override
        public QrData createFromParcel(Parcel in) {
            return new QrData(in);
        }

        @Override
        public QrData[] newArray(int size) {
            return new QrData[size];
        }
    };

    /**
     * Период оплаты датой (первое число месяца). Без периода или с нечитаемым периодом - текущая
     * дата.
     */
    public Date getPaymPeriodDate() {
        // Only a four-character string is parsed. Null or any other length goes straight to the
        // current date.
        if (paymPeriod != null && paymPeriod.length() == 4) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("MMyy", Locale.US);
                // Non-lenient parsing rejects "1325" instead of rolling month 13 into the next
                // year. The exception is only printed, and the current date is returned.
                format.setLenient(false);
                // With no day or time in the pattern, the parsed date falls on day 1 at midnight
                // in the default time zone.
                return format.parse(paymPeriod);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    /**
     * Фамилия, имя и отчество через пробел; пустые части пропускаются.
     */
    public String getFullUserName() {
        // Order is last, first, middle. Leaving out null and empty parts keeps blank entries out
        // of the list passed to StringsHelper.join.
        ArrayList<String> parts = new ArrayList<>();
        if (lastName != null && !lastName.isEmpty()) parts.add(lastName);
        if (firstName != null && !firstName.isEmpty()) parts.add(firstName);
        if (middleName != null && !middleName.isEmpty()) parts.add(middleName);
        return StringsHelper.join(parts, " ");
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getPayerAddress() {
        return payerAddress;
    }

    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
    }

    public String getPersAcc() {
        return persAcc;
    }

    public void setPersAcc(String persAcc) {
        this.persAcc = persAcc;
    }

    /**
     * In the QrPayment constructor this value is filled from CompanyData.getCheckingAccount, not
     * from the payer's data.
     */
    public String getPersonalAсс() {
        return personalAcc;
    }

    public void setPersonalAсс(String personalAcc) {
        this.personalAcc = personalAcc;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBic() {
        return bic;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public String getCorrespAcc() {
        return correspAcc;
    }

    public void setCorrespAcc(String correspAcc) {
        this.correspAcc = correspAcc;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getPayeeINN() {
        return payeeINN;
    }

    public void setPayeeINN(String payeeINN) {
        this.payeeINN = payeeINN;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getPaymPeriod() {
        return paymPeriod;
    }

    /**
     * No format check happens here. A string that is not a valid "MMyy" makes getPaymPeriodDate
     * fall back to the current date.
     */
    public void setPaymPeriod(String paymPeriod) {
        this.paymPeriod = paymPeriod;
    }

    public Long getSum() {
        return sum;
    }

    /**
     * Takes kopecks. Null is allowed and survives parceling through the flag byte.
     */
    public void setSum(Long sum) {
        this.sum = sum;
    }
}
