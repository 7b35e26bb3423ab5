/*
 * Parcelable account with three strings and no public constructor, so instances come either from a
 * Parcel via CREATOR or from code that builds objects without calling a constructor. Equality
 * compares all three strings.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Лицевой счёт, найденный во внешней учётной системе: идентификатор системы, номер и адрес.
 * Два счёта равны, когда равны все три поля, в том числе после передачи через Parcel.
 */
public class AisAccount implements Parcelable {
    private String accountSystemId;
    private String accountNumber;
    private String fullAddress;

    /**
     * Order must match writeToParcel: system id, account number, address. Each string may be null,
     * because writeString and readString pass null through.
     */
    protected AisAccount(Parcel in) {
        accountSystemId = in.readString();
        accountNumber = in.readString();
        fullAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountSystemId);
        dest.writeString(accountNumber);
        dest.writeString(fullAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AisAccount> CREATOR = new Creator<AisAccount>() {
        @Override
        public AisAccount createFromParcel(Parcel in) {
            return new AisAccount(in);
        }

        @Override
        public AisAccount[] newArray(int size) {
            return new AisAccount[size];
        }
    };

    public String getAccountSystemId() {
        return accountSystemId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Objects.equals treats two nulls as equal, so two accounts with the same number and a null
     * address still match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AisAccount that = (AisAccount) o;
        return Objects.equals(accountSystemId, that.accountSystemId)
                && Objects.equals(accountNumber, that.accountNumber)
                && Objects.equals(fullAddress, that.fullAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal accounts hash alike and can
        // serve as set members or map keys.
        return Objects.hash(accountSystemId, accountNumber, fullAddress);
    }
}
