/*
 * Mutable car record holding a number and a model. It can be passed through a Parcel and edited in
 * place with setters or copy.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Машина в заявке на пропуск: номер и марка.
 */
public class Transport implements Parcelable {
    private String carNumber;
    private String carModel;

    /**
     * Leaves both fields null until they are set.
     */
    public Transport() {
    }

    /**
     * Reads the number, then the model, the same order writeToParcel writes them.
     */
    protected Transport(Parcel in) {
        carNumber = in.readString();
        carModel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carNumber);
        dest.writeString(carModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild Transport objects; newArray only
     * allocates an empty array.
     */
    public static final Creator<Transport> CREATOR = new Creator<Transport>() {
        @Override
        public Transport createFromParcel(Parcel in) {
            return new Transport(in);
        }

        @Override
        public Transport[] newArray(int size) {
            return new Transport[size];
        }
    };

    /**
     * Переносит данные другой машины в этот же объект, чтобы запись в списке осталась на месте.
     */
    public void copy(Transport transport) {
        // Throws NullPointerException if transport is null; otherwise overwrites both fields,
        // copying null values as they are.
        this.carNumber = transport.carNumber;
        this.carModel = transport.carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }
}
