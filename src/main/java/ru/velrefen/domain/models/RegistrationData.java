/*
 * Collects a user's registration details (name, address, contacts, account number, amount, birth
 * date and receipt period), filled by hand through setters or in bulk from a scanned QR payment
 * receipt via setQrResult. The name, address and number setters, setReceiptPeriod and a successful
 * QR parse raise the hasData flag, which no method here ever clears. Validation methods check the
 * required fields and the e-mail format, and the address and name helpers build display strings.
 * The object is Parcelable, with a fixed read/write order that both sides must keep.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.velrefen.helpers.QrReceiptParser;
import ru.velrefen.helpers.StringsHelper;

public class RegistrationData implements Parcelable {
    private String firstName;
    private String lastName;
    private String middleName;
    private String city;
    private String street;
    private String house;
    private String housing;
    private String number;
    private String phone;
    private String email;
    private String flatNumber;
    /**
     * Filled from the QR personal-account value by setQrResult as well as through its own setter.
     */
    private String manualAccountNumber;
    private Long sum;
    private Date birthDate;
    /**
     * Compared against the current time in isReceiptPeriodValid. It is set from the QR payment
     * period or through setReceiptPeriod.
     */
    private Date receiptPeriod;
    /**
     * Unsplit address text taken from a QR receipt. Neither address builder nor isAddressValid
     * reads it.
     */
    private String rawAddress;
    private ConfigurationItem configurationItem;
    /**
     * Becomes true once any name part, address part, number or receipt period is given a non-empty
     * value, or once a QR receipt parses. Setting an empty value never turns it back to false.
     */
    private boolean hasData;
    private AisAccount aisAccount;
    private String esiaId;
    /**
     * Included in the Parcel, so the value survives when the object is passed between components
     * or restored.
     */
    private boolean alreadySendConfirmCode = false;

    public RegistrationData() {

    }

    public RegistrationData(String phone) {
        this.phone = phone;
    }

    /**
     * Must read in the order writeToParcel writes. Note that rawAddress comes right after
     * middleName and before city, not in declaration order.
     */
    protected RegistrationData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        rawAddress = in.readString();
        city = in.readString();
        street = in.readString();
        house = in.readString();
        housing = in.readString();
        number = in.readString();
        phone = in.readString();
        email = in.readString();
        configurationItem = in.readParcelable(ConfigurationItem.class.getClassLoader());
        if (in.readByte() == 0) {
            sum = 0L;
        } else {
            sum = in.readLong();
        }
        // Dates travel as epoch milliseconds behind a presence byte, so a null date survives the
        // round trip.
        if (in.readByte() == 0) {
            birthDate = null;
        } else {
            birthDate = new Date(in.readLong());
        }
        if (in.readByte() == 0) {
            receiptPeriod = null;
        } else {
            receiptPeriod = new Date(in.readLong());
        }
        // The nested AisAccount is read with its own class loader and may come back null, since
        // writeParcelable accepts null.
        aisAccount = in.readParcelable(AisAccount.class.getClassLoader());
        manualAccountNumber = in.readString();
        flatNumber = in.readString();
        hasData = in.readByte() != 0;
        esiaId = in.readString();
        alreadySendConfirmCode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(rawAddress);
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(housing);
        dest.writeString(number);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeParcelable(configurationItem, flags);
        if (sum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sum);
        }
        if (birthDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(birthDate.getTime());
        }
        if (receiptPeriod == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(receiptPeriod.getTime());
        }
        // These trailing fields are written after the three flagged values and must be read in
        // this same order.
        dest.writeParcelable(aisAccount, flags);
        dest.writeString(manualAccountNumber);
        dest.writeString(flatNumber);
        dest.writeByte((byte) (hasData ? 1 : 0));
        dest.writeString(esiaId);
        dest.writeByte((byte) (isAlreadySendConfirmCode() ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistrationData> CREATOR = new Creator<RegistrationData>() {
        @Override
        public RegistrationData createFromParcel(Parcel in) {
            return new RegistrationData(in);
        }

        @Override
        public RegistrationData[] newArray(int size) {
            return new RegistrationData[size];
        }
    };

    /**
     * Ignores null or empty input and any payload for which QrReceiptParser returns null, leaving
     * every field untouched. On success it overwrites the name parts, rawAddress, account number,
     * sum and receipt period, and sets hasData. City, street and house stay as they were, because
     * the QR address arrives only as rawAddress.
     */
    public void setQrResult(String qrResult) {
        if (!TextUtils.isEmpty(qrResult)) {
            final QrData qrData = QrReceiptParser.parse(qrResult);
            if (qrData != null) {
                hasData = true;
                this.firstName = qrData.getFirstName();
                this.lastName = qrData.getLastName();
                this.middleName = qrData.getMiddleName();
                this.rawAddress = qrData.getPayerAddress();
                this.manualAccountNumber = qrData.getPersAcc();
                this.sum = qrData.getSum();
                this.receiptPeriod = qrData.getPaymPeriodDate();
            }
        }
    }

    /**
     * Only the first and last names are required, and middleName may be empty.
     */
    public boolean isNameValid() {
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
    }

    /**
     * Housing and flat number are optional here.
     */
    public boolean isAddressValid() {
        return !TextUtils.isEmpty(city) && !TextUtils.isEmpty(street) && !TextUtils.isEmpty(house);
    }

    /**
     * Combines the name and address checks with a non-empty phone and email, then matches email
     * against Android's Patterns.EMAIL_ADDRESS. An address with no dot-separated part after the @
     * fails that match.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(city) && !TextUtils.isEmpty(street) && !TextUtils.isEmpty(house) && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(phone)  && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Joins the non-empty parts with single spaces in the order city, street, house, housing,
     * flat. For example, city X, street Y, house 5, flat 12 and no housing give "X Y 5 12". When
     * city is empty the result starts with a space, and all-empty input gives an empty string.
     */
    public String getFullAddress() {
        StringBuilder sd = new StringBuilder();
        if (!TextUtils.isEmpty(city))
            sd.append(city);
        if (!TextUtils.isEmpty(street)) {
            sd.append(' ');
            sd.append(street);
        }
        if (!TextUtils.isEmpty(house)) {
            sd.append(' ');
            sd.append(house);
        }
        if (!TextUtils.isEmpty(housing)) {
            sd.append(' ');
            sd.append(housing);
        }
        if (!TextUtils.isEmpty(flatNumber)) {
            sd.append(' ');
            sd.append(flatNumber);
        }
        return sd.toString();
    }

    /**
     * Builds the same parts but with Russian labels for city, street and house, and a comma before
     * housing and flat. With city X, street Y, house 5 and flat 12, the result is "г. X ул. Y д.
     * 5, кв.12".
     */
    public String getFullAddressWithSeparator() {
        StringBuilder sd = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            sd.append("г. ");
            sd.append(city);
        }
        if (!TextUtils.isEmpty(street)) {
            sd.append(" ул. ");
            sd.append(street);
        }
        if (!TextUtils.isEmpty(house)) {
            sd.append(" д. ");
            sd.append(house);
        }
        if (!TextUtils.isEmpty(housing)) {
            sd.append(", ");
            sd.append(housing);
        }
        if (!TextUtils.isEmpty(flatNumber)) {
            sd.append(", ");
            sd.append("кв.");
            sd.append(flatNumber);
        }
        return sd.toString();
    }

    /**
     * Orders the parts last, first, middle and skips only nulls, so an empty string still reaches
     * StringsHelper.join as its own part.
     */
    public String getFullName() {
        ArrayList<String> nameParts = new ArrayList<>();
        if (lastName != null)
            nameParts.add(lastName);
        if (firstName != null)
            nameParts.add(firstName);
        if (middleName != null)
            nameParts.add(middleName);
        return StringsHelper.join(nameParts, " ");
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        if (!TextUtils.isEmpty(firstName))
            hasData = true;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        if (!TextUtils.isEmpty(lastName))
            hasData = true;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        if (!TextUtils.isEmpty(city))
            hasData = true;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
        if (!TextUtils.isEmpty(street))
            hasData = true;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
        if (!TextUtils.isEmpty(house))
            hasData = true;
    }

    public String getHousing() {
        return housing;
    }

    /**
     * Sets the flag before storing the value, unlike the other setters; the order makes no
     * difference to the outcome.
     */
    public void setHousing(String housing) {
        if (!TextUtils.isEmpty(housing))
            hasData = true;
        this.housing = housing;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        if (!TextUtils.isEmpty(number))
            hasData = true;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
        if (!TextUtils.isEmpty(middleName))
            hasData = true;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The phone, email, flat number, account number, sum and birth date setters leave hasData
     * alone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ConfigurationItem getConfigurationItem() {
        return configurationItem;
    }

    public void setConfigurationItem(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    public String getManualAccountNumber() {
        return manualAccountNumber;
    }

    public void setManualAccountNumber(String manualAccountNumber) {
        this.manualAccountNumber = manualAccountNumber;
    }

    public Long getSum() {
        return sum;
    }

    public void setSum(Long sum) {
        this.sum = sum;
    }

    public AisAccount getAisAccount() {
        return aisAccount;
    }

    public void setAisAccount(AisAccount aisAccount) {
        this.aisAccount = aisAccount;
    }

    public boolean hasData() {
        return hasData;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Date getReceiptPeriod() {
        return receiptPeriod;
    }

    /**
     * A null period leaves hasData as it was instead of clearing it.
     */
    public void setReceiptPeriod(Date receiptPeriod) {
        this.receiptPeriod = receiptPeriod;
        if (receiptPeriod != null) {
            hasData = true;
        }
    }

    /**
     * Returns true only when the period is strictly later than the current moment minus four
     * calendar months, and a null period fails. For example, when checked on the 20th of a month,
     * a period on the 21st four months back passes, while one on the 20th at midnight does not.
     */
    public boolean isReceiptPeriodValid() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day when the target month is shorter, so when run on the 31st
        // the cutoff falls on that earlier month's last day.
        calendar.add(Calendar.MONTH, -4);
        if (receiptPeriod != null) {
            return receiptPeriod.after(calendar.getTime());
        } else {
            return false;
        }
    }

    public void setEsiaId(String esiaId) {
        this.esiaId = esiaId;
    }

    public String getEsiaId() {
        return esiaId;
    }

    public boolean isAlreadySendConfirmCode() {
        return alreadySendConfirmCode;
    }

    public void setAlreadySendConfirmCode(boolean alreadySendConfirmCode) {
        this.alreadySendConfirmCode = alreadySendConfirmCode;
    }
}
