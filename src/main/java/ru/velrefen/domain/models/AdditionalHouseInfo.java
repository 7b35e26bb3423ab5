/*
 * Holds extra house attributes: areas, counts of flats, parking places, lifts, entrances and
 * floors, and several numbers and dates kept as strings. The only constructor is private and reads
 * a Parcel, so in the shown code instances come from CREATOR. Any numeric field may be null, so
 * parcelling writes a presence byte before each number. Getters return the counts as they are,
 * turn the two areas into text with a square-metre unit, and parse and reformat the two dates
 * through DatesHelper on every call.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import ru.velrefen.modern.helpers.DatesHelper;

/**
 * Класс представляет в себе дополнительные св-ва дома.
 */
public class AdditionalHouseInfo implements Parcelable {
    //Основные параметры дома
    //площадь жилых помещений
    private Double livingSpace;
    //площадь мест общего пользования
    private Double commonSpace;
    //Количество квартир
    private Integer flatsCount;
    //Количество парковочных мест
    private Integer parkingPlacesCount;
    //Количество лифтов
    private Integer liftsCount;
    //Количество подъездов
    private Integer entrancesCount;
    //Количество этажей
    private Integer floorsCount;

    //проэктный номер дома
    private String projectedNumber;
    //Кадастровый номер
    private String cadastralNumber;
    //Дата сдачи дома в эксплуатацию
    private String dateOfConstruction;
    //Дата ввода в эксплуатацию
    private String commissioning;

    /**
     * Each nullable number is preceded by a presence byte: 0 means null and no value follows,
     * anything else means a value follows. The order must match writeToParcel exactly.
     */
    private AdditionalHouseInfo(Parcel in) {
        if (in.readByte() == 0) {
            livingSpace = null;
        } else {
            livingSpace = in.readDouble();
        }
        if (in.readByte() == 0) {
            commonSpace = null;
        } else {
            commonSpace = in.readDouble();
        }
        if (in.readByte() == 0) {
            flatsCount = null;
        } else {
            flatsCount = in.readInt();
        }
        if (in.readByte() == 0) {
            parkingPlacesCount = null;
        } else {
            parkingPlacesCount = in.readInt();
        }
        if (in.readByte() == 0) {
            liftsCount = null;
        } else {
            liftsCount = in.readInt();
        }
        if (in.readByte() == 0) {
            entrancesCount = null;
        } else {
            entrancesCount = in.readInt();
        }
        if (in.readByte() == 0) {
            floorsCount = null;
        } else {
            floorsCount = in.readInt();
        }
        // The strings come after the numbers because writeToParcel writes them last; readString
        // handles null strings without a presence byte.
        projectedNumber = in.readString();
        cadastralNumber = in.readString();
        dateOfConstruction = in.readString();
        commissioning = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, flatsCount 48 is written as byte 1 followed by int 48, while a null
        // flatsCount is written as byte 0 alone, so the reader knows not to expect a value.
        if (livingSpace == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(livingSpace);
        }
        if (commonSpace == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(commonSpace);
        }
        if (flatsCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(flatsCount);
        }
        if (parkingPlacesCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(parkingPlacesCount);
        }
        if (liftsCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(liftsCount);
        }
        if (entrancesCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(entrancesCount);
        }
        if (floorsCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(floorsCount);
        }
        dest.writeString(projectedNumber);
        dest.writeString(cadastralNumber);
        dest.writeString(dateOfConstruction);
        dest.writeString(commissioning);
    }

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<AdditionalHouseInfo> CREATOR = new Creator<AdditionalHouseInfo>() {
        @Override
        public AdditionalHouseInfo createFromParcel(Parcel in) {
            return new AdditionalHouseInfo(in);
        }

        @Override
        public AdditionalHouseInfo[] newArray(int size) {
            return new AdditionalHouseInfo[size];
        }
    };

    public Double getLivingSpace() {
        return livingSpace;
    }

    public Double getCommonSpace() {
        return commonSpace;
    }

    public String getFormattedLivingSpace() {
        try {
            // The pattern "0.##" keeps at most two decimals and drops trailing zeros: 54.5 gives
            // "54.5 м²" and 54.0 gives "54 м²".
            DecimalFormat df = new DecimalFormat("0.##");
            return String.format("%s м\u00B2", df.format(livingSpace));
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    public String getFormattedCommonSpace() {
        try {
            // Same formatting as for the living space; a null common area likewise gives an empty
            // string.
            DecimalFormat df = new DecimalFormat("0.##");
            return String.format("%s м\u00B2", df.format(commonSpace));
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    public Integer getFlatsCount() {
        return flatsCount;
    }

    public Integer getParkingPlacesCount() {
        return parkingPlacesCount;
    }

    public Integer getLiftsCount() {
        return liftsCount;
    }

    public Integer getEntrancesCount() {
        return entrancesCount;
    }

    public Integer getFloorsCount() {
        return floorsCount;
    }

    public String getProjectedNumber() {
        return projectedNumber;
    }

    public String getCadastralNumber() {
        return cadastralNumber;
    }

    public String getDateOfConstruction() {
        // The raw string is parsed with its timezone and then formatted again on every call; the
        // stored value itself stays unformatted.
        return DatesHelper.getFormattedDate(DatesHelper.convertToDateWithTimezone(dateOfConstruction));
    }

    public String getCommissioning() {
        // Same parse-then-format path as getDateOfConstruction, applied to the commissioning date.
        return DatesHelper.getFormattedDate(DatesHelper.convertToDateWithTimezone(commissioning));
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
