/*
 * Carries a slot's start and end strings between Android components through a Parcel. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. equals and
 * hashCode both compare the two bounds and accept null.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Свободный интервал времени в календаре услуги: начало и конец. Интервалы с одинаковыми
 * границами равны, в том числе после передачи через Parcel.
 */
public class TimeSlot implements Parcelable {
    private String from;
    private String to;

    /**
     * Reads from before to, matching the write order; swapping either side would swap the bounds.
     */
    protected TimeSlot(Parcel in) {
        from = in.readString();
        to = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild slots from a Parcel.
     */
    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so a subclass instance never equals a TimeSlot.
        if (o == null || getClass() != o.getClass()) return false;
        TimeSlot timeSlot = (TimeSlot) o;
        return Objects.equals(from, timeSlot.from) && Objects.equals(to, timeSlot.to);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal slots hash alike in sets and maps.
        return Objects.hash(from, to);
    }
}
