/*
 * Models a user profile that Gson reads from JSON and that moves between Android components as a
 * Parcelable. Scalar fields are written to the parcel directly. The phone and email lists are
 * embedded as JSON strings, and the Parcel constructor must read fields in the same order
 * writeToParcel writes them. The main phone and email are the entries flagged as basic in those
 * lists, and they are separate from the standalone phone and email fields. copyToSave, canRegister
 * and isNameValid work on the name fields.
 */
package ru.velrefen.domain.models.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

@SuppressWarnings("RedundantIfStatement")
public class User implements Parcelable {

    /**
     * Gson maps the JSON key "userId" onto this field.
     */
    @SerializedName("userId")
    private long id;
    private long contactId;
    private String lastName;
    private String firstName;
    private String middleName;
    private String dateOfBirth;
    private String imageHash;
    private String newNotConfirmedEmail;
    /**
     * A three-state value, null, true or false, stored in the parcel as byte 0, 1 or 2.
     */
    private Boolean isVerified;
    private String esiaId;

    private List<UserPhone> phones;
    private List<UserEmail> emails;

    private DeviceAddress deviceAddress;

    private String createdDate;

    /**
     * Package-private no-argument constructor, used by copyToSave; Gson also uses a no-argument
     * constructor when one exists.
     */
    User() {
    }

    /**
     * Field order here must match writeToParcel exactly, with the standalone phone and email read
     * last.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.contactId = in.readLong();
        byte tmpIsVerified = in.readByte();
        // Byte 0 gives null, 1 gives true, and any other value, such as 2, gives false.
        this.isVerified = tmpIsVerified == 0 ? null : tmpIsVerified == 1;
        this.esiaId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.middleName = in.readString();
        this.dateOfBirth = in.readString();
        this.imageHash = in.readString();
        this.newNotConfirmedEmail = in.readString();
        this.deviceAddress = in.readParcelable(DeviceAddress.class.getClassLoader());
        // The TypeToken keeps the generic element type, so elements come back as UserPhone objects
        // and not raw maps; a null list was written as the JSON "null" and reads back as null.
        this.phones = new Gson().fromJson(in.readString(), new TypeToken<List<UserPhone>>() {}.getType());
        this.emails = new Gson().fromJson(in.readString(), new TypeToken<List<UserEmail>>() {}.getType());
        this.createdDate = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.contactId);
        dest.writeByte((byte) (isVerified == null ? 0 : isVerified ? 1 : 2));
        dest.writeString(this.esiaId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.middleName);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.imageHash);
        dest.writeString(this.newNotConfirmedEmail);
        // writeParcelable accepts a null value, and readParcelable then returns null.
        dest.writeParcelable(this.deviceAddress, flags);
        dest.writeString(new Gson().toJson(this.phones));
        dest.writeString(new Gson().toJson(this.emails));
        dest.writeString(this.createdDate);
        dest.writeString(this.phone);
        dest.writeString(this.email);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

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

    /**
     * id is a primitive long, so the getter boxes it and setId unboxes its argument, which must
     * therefore be non-null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNewNotConfirmedEmail() {
        return newNotConfirmedEmail;
    }

    /**
     * True only when first and last names are non-null and non-empty; the middle name is not
     * required.
     */
    public boolean canRegister() {
        if (notEmpty(this.firstName)
                && notEmpty(this.lastName)
                ) {
            return true;
        }

        return false;
    }

    private boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Adds names in last, first, middle order and skips nulls but keeps empty strings; with a null
     * middle name the list is [last, first], joined with a single space.
     */
    public String getFullName() {
        List<String> items = new ArrayList<>();
        if (this.lastName != null) {
            items.add(this.lastName);
        }
        if (this.firstName != null) {
            items.add(this.firstName);
        }
        if (this.middleName != null) {
            items.add(this.middleName);
        }
        return StringsHelper.join(items, " ");
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    /**
     * The copy carries only the id and the three names; phones, emails, address, flags and dates
     * stay at their defaults.
     */
    public User copyToSave() {
        User user = new User();
        user.setId(this.getId());
        user.setFirstName(this.getFirstName());
        user.setLastName(this.getLastName());
        user.setMiddleName(this.getMiddleName());

        return user;
    }

    public boolean isNameValid() {
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
    }

    public boolean isPhoneValid() {
        return true;
    }

    public boolean isEmailValid() {
        return true;
    }

    public void setEsiaId(String esiaId) {
        this.esiaId = esiaId;
    }

    public String getEsiaId() {
        return esiaId;
    }

    public List<UserPhone> getPhones() {
        return phones;
    }

    public void setPhones(List<UserPhone> phones) {
        this.phones = phones;
    }

    /**
     * The first phone flagged basic wins; if none is flagged the result is an empty string. The
     * phones list must be non-null for the loop to run.
     */
    public String getMainPhone() {
        for (UserPhone phone : phones) {
            if (phone.getBasic()) {
                return phone.getPhone();
            }
        }

        return "";
    }

    /**
     * Updates only the first basic entry; with no basic entry nothing changes and no entry is
     * added.
     */
    public void setMainPhone(String mainPhone) {
        for (UserPhone phone : phones) {
            if (phone.getBasic()) {
                phone.setPhone(mainPhone);
                break;
            }
        }
    }

    public List<UserEmail> getEmails() {
        return emails;
    }

    public void setEmails(List<UserEmail> emails) {
        this.emails = emails;
    }

    /**
     * Same lookup as getMainPhone, over the emails list: the first basic entry, or "" when none.
     */
    public String getMainEmail() {
        for (UserEmail email : emails) {
            if (email.getBasic()) {
                return email.getEmail();
            }
        }

        return "";
    }

    /**
     * Changes only the first basic email; the standalone email field is not touched.
     */
    public void setMainEmail(String mainEmail) {
        for (UserEmail email : emails) {
            if (email.getBasic()) {
                email.setEmail(mainEmail);
                break;
            }
        }
    }

    public DeviceAddress getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(DeviceAddress deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * Single values kept apart from the phone and email lists and updated only through their own
     * setters.
     */
    private String phone;
    private String email;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public long getContactId() {
        return contactId;
    }

    /**
     * Returns null for null input or for text that does not parse with the server local date-time
     * format; a parse failure only prints its stack trace.
     */
    private Date parseDate(String date) {
        Date parsed = null;

        if (date != null) {
            try {
                parsed = DatesHelper.serverDateTimeSSSLocalFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return parsed;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
