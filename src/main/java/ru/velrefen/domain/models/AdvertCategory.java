/*
 * Parcelable category with an id, name, privacy flag, optional file and a selection flag.
 * Parceling carries every field, including the transient selection. Equality and hashing use the
 * id alone, so list lookups match by id.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Категория новостей. Категория "все" создаётся в приложении по имени и имеет id -1.
 * Категории равны, когда равны их id.
 */
public class AdvertCategory implements Parcelable {
    private Long id;
    private String name;
    private boolean isPrivate;
    private HashAttachment file;
    // выбрана ли категория в списке, только на устройстве
    private transient boolean selected;

    /**
     * isPrivate stays false and file stays null for a category built this way.
     */
    public AdvertCategory(String name) {
        this.id = -1L;
        this.name = name;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id presence byte, id, name, isPrivate byte,
     * file, selected byte. Any change to one method must be mirrored in the other.
     */
    protected AdvertCategory(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        isPrivate = in.readByte() != 0;
        file = in.readParcelable(HashAttachment.class.getClassLoader());
        // selected is transient, which keeps it out of Java serialization, but it still travels
        // through the Parcel, so the selection survives passing between screens.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong cannot encode null, so a leading byte of 0 or 1 marks whether the id follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeParcelable(file, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdvertCategory> CREATOR = new Creator<AdvertCategory>() {
        @Override
        public AdvertCategory createFromParcel(Parcel in) {
            return new AdvertCategory(in);
        }

        @Override
        public AdvertCategory[] newArray(int size) {
            return new AdvertCategory[size];
        }
    };

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public HashAttachment getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Name, privacy and selection are ignored. For example, two categories built by name, "All"
     * and "Everything", both have id -1 and compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdvertCategory that = (AdvertCategory) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id and the Long hash otherwise, which agrees with
        // equals.
        return Objects.hashCode(id);
    }
}
