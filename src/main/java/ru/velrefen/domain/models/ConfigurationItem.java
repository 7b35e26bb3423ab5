/*
 * Parcelable holder of one object's identity, names, address, account and relation. It feeds a
 * drop-down list through the NamedDropDownType label methods. The account can be replaced after
 * creation. Equality and hashing use the numeric id only.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import ru.velrefen.modern.domain.data.model.Address;

/**
 * Объект жильца (квартира, дом, помещение): название, адрес, лицевой счёт и отношение жильца к
 * объекту (relationType, "OWNER" - собственник). В выпадающем списке показывается названием и
 * адресом. Объекты равны, когда равны их id.
 */
public class ConfigurationItem implements Parcelable, NamedDropDownType {
    /**
     * Compared with equals, so the match is exact and case-sensitive.
     */
    public static final String RELATION_OWNER = "OWNER";

    private long id;
    private String name;
    private String nameForClient;
    private String description;
    private Address address;
    private PersonalAccount personalAccount;
    private String relationType;

    /**
     * Order must match writeToParcel: id, name, nameForClient, description, address,
     * personalAccount, relationType. The nested objects are read with their own class loaders.
     */
    protected ConfigurationItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        nameForClient = in.readString();
        description = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        personalAccount = in.readParcelable(PersonalAccount.class.getClassLoader());
        relationType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(nameForClient);
        dest.writeString(description);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(personalAccount, flags);
        dest.writeString(relationType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfigurationItem> CREATOR = new Creator<ConfigurationItem>() {
        @Override
        public ConfigurationItem createFromParcel(Parcel in) {
            return new ConfigurationItem(in);
        }

        @Override
        public ConfigurationItem[] newArray(int size) {
            return new ConfigurationItem[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameForClient() {
        return nameForClient;
    }

    public String getDescription() {
        return description;
    }

    public Address getAddress() {
        return address;
    }

    public PersonalAccount getPersonalAccount() {
        return personalAccount;
    }

    /**
     * The only mutator. Setting the account does not change equality, which stays on id.
     */
    public void setPersonalAccount(PersonalAccount personalAccount) {
        this.personalAccount = personalAccount;
    }

    public String getRelationType() {
        return relationType;
    }

    /**
     * The constant is on the left of equals, so a null relationType gives false instead of
     * throwing. "owner" in lower case also gives false.
     */
    public boolean isOwner() {
        return RELATION_OWNER.equals(relationType);
    }

    /**
     * The drop-down label is name, not nameForClient.
     */
    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getSubLabel() {
        // A missing address yields a null sub-label instead of an exception.
        return address == null ? null : address.getLocation();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationItem that = (ConfigurationItem) o;
        // Two items with the same id are equal even if their names, addresses or accounts differ.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // The long id is boxed to a Long for Objects.hashCode, which gives the same value as
        // Long.hashCode(id) and agrees with equals.
        return Objects.hashCode(id);
    }
}
