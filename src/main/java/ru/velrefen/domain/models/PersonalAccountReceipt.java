/*
 * Describes one account receipt: an id, a status, a file attachment and two dates kept as raw
 * strings. It is Parcelable, and read and write use the same field order, with the creation date
 * before the receipt date. Dates are parsed by DatesHelper on each getter call, and the file
 * getter prepares the attachment's receipt URL before handing it out.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.velrefen.modern.helpers.DatesHelper;

public class PersonalAccountReceipt implements Parcelable {
    private int id;
    /**
     * Both dates stay as text and are converted only in the getters, so parcelling copies the
     * strings without parsing them.
     */
    private String receiptDate;
    private String creationDate;
    private String receiptStatus;
    private HashAttachment receiptFile;

    public PersonalAccountReceipt() {
    }

    /**
     * The creation date is read before the receipt date, the reverse of the declaration order, to
     * match writeToParcel.
     */
    protected PersonalAccountReceipt(Parcel in) {
        id = in.readInt();
        creationDate = in.readString();
        receiptDate = in.readString();
        receiptStatus = in.readString();
        receiptFile = in.readParcelable(HashAttachment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(creationDate);
        dest.writeString(receiptDate);
        dest.writeString(receiptStatus);
        dest.writeParcelable(receiptFile, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalAccountReceipt> CREATOR = new Creator<PersonalAccountReceipt>() {
        @Override
        public PersonalAccountReceipt createFromParcel(Parcel in) {
            return new PersonalAccountReceipt(in);
        }

        @Override
        public PersonalAccountReceipt[] newArray(int size) {
            return new PersonalAccountReceipt[size];
        }
    };

    /**
     * Calls setReceiptUrl on every access, not just once. A null file is returned as it is.
     */
    public HashAttachment getReceiptFile() {
        if (receiptFile != null)
            receiptFile.setReceiptUrl();
        return receiptFile;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id=id;
    }

    /**
     * Each call parses the stored string again. The creation date goes through
     * DatesHelper.initDates, while the receipt date uses the separate initDateReceipt helper.
     */
    public Date getCreationDate() {
        return DatesHelper.initDates(creationDate);
    }

    public Date getReceiptDate() {
        return DatesHelper.initDateReceipt(receiptDate);
    }

    public void setReceiptFile(HashAttachment receiptFile) {
        this.receiptFile = receiptFile;
    }
}
