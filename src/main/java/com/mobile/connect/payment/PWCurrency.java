/*
 * Names each supported currency together with its ISO 4217 code. The activity shows that code in
 * the header and takes its first two letters as the direct debit country. Parcels carry only the
 * ordinal.
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Currencies a payment can be made in. getCode is the ISO 4217 code sent as transactionCurrency.
 * Parcels carry only the ordinal, as with PWCreditCardType.
 */
public enum PWCurrency implements Parcelable {

    /**
     * Example: the code "ZAR" yields the direct debit country "ZA".
     */
    SOUTH_AFRICAN_RAND("ZAR");

    /**
     * The three-letter code that getCode returns.
     */
    private final String code;

    PWCurrency(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<PWCurrency> CREATOR = new Creator<PWCurrency>() {
        @Override
        public PWCurrency createFromParcel(Parcel parcel) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException, so adding
            // constants only at the end keeps old parcels readable.
            return PWCurrency.values()[parcel.readInt()];
        }

        @Override
        public PWCurrency[] newArray(int size) {
            return new PWCurrency[size];
        }
    };
}
