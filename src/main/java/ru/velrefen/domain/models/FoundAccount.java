/*
 * Parcelable result of an account check: a match flag and an AisAccount from the response, plus a
 * nullable sum and a date that are set through setters after construction. Parceling keeps all
 * four fields.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ответ проверки лицевого счёта: совпала ли сумма и найденный счёт с адресом. sum (в копейках) и
 * date ("yyyy-MM-dd") заполняет приложение из своего запроса.
 */
public class FoundAccount implements Parcelable {
    private boolean isSumCorrect;
    private AisAccount account;
    private Long sum;
    private String date;

    /**
     * Order must match writeToParcel: isSumCorrect byte, account, sum presence byte, sum, date.
     */
    protected FoundAccount(Parcel in) {
        isSumCorrect = in.readByte() != 0;
        account = in.readParcelable(AisAccount.class.getClassLoader());
        // A byte of 0 means the sum was null when written, so null survives the round trip instead
        // of turning into 0.
        if (in.readByte() == 0) {
            sum = null;
        } else {
            sum = in.readLong();
        }
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSumCorrect ? 1 : 0));
        dest.writeParcelable(account, flags);
        if (sum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sum);
        }
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FoundAccount> CREATOR = new Creator<FoundAccount>() {
        @Override
        public FoundAccount createFromParcel(Parcel in) {
            return new FoundAccount(in);
        }

        @Override
        public FoundAccount[] newArray(int size) {
            return new FoundAccount[size];
        }
    };

    public boolean isSumCorrect() {
        return isSumCorrect;
    }

    public AisAccount getAccount() {
        return account;
    }

    public Long getSum() {
        return sum;
    }

    /**
     * Sum and date can be set after the response arrives and are included the next time the object
     * is parceled.
     */
    public void setSum(Long sum) {
        this.sum = sum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
