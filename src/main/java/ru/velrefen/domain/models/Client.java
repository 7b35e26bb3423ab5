/*
 * Parcelable with no fields, so nothing is written and nothing is read.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Плательщик в истории платежей; поля в дереве не читаются.
 */
public class Client implements Parcelable {

    /**
     * Reads nothing, which matches writeToParcel writing nothing. Any field added later must be
     * written and read in the same order in both methods.
     */
    protected Client(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
