/*
 * Mutable guest record holding one full name. It can be passed through a Parcel and edited in
 * place with setFullName or copy.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Гость в заявке на пропуск: ФИО.
 */
public class Visitor implements Parcelable {
    private String fullName;

    /**
     * Leaves fullName null until it is set.
     */
    public Visitor() {
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    protected Visitor(Parcel in) {
        fullName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Visitor> CREATOR = new Creator<Visitor>() {
        @Override
        public Visitor createFromParcel(Parcel in) {
            return new Visitor(in);
        }

        @Override
        public Visitor[] newArray(int size) {
            return new Visitor[size];
        }
    };

    /**
     * Переносит данные другого гостя в этот же объект, чтобы запись в списке осталась на месте.
     */
    public void copy(Visitor visitor) {
        // Throws NullPointerException if visitor is null; a null name inside it is copied as it
        // is.
        this.fullName = visitor.fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
