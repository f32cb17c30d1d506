/*
 * Lists card brands, each with the lowercase string stored under cc_type, which fromValue converts
 * back; as a Parcelable the brand can be passed through an Android Parcel.
 */
package com.mobile.connect.payment.credit;

import android.os.Parcel;
import android.os.Parcelable;

public enum PWCreditCardType implements Parcelable {

    VISA("visa"), MASTERCARD("mastercard"), DINERS("diners"), JCB("jcb"), AMEX("amex");

    private String value;

    PWCreditCardType(String value) {
        this.value = value;
    }

    /**
     * Linear search over the constants; an unknown string or null yields null, not an exception.
     */
    public static PWCreditCardType fromValue(String value) {
        for (PWCreditCardType creditCardType : values()) {
            if (creditCardType.getValue().equals(value)) {
                return creditCardType;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the ordinal is written, and createFromParcel indexes values() with it, so
        // reordering or inserting constants changes how earlier parcels decode.
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<PWCreditCardType> CREATOR = new Creator<PWCreditCardType>() {
        @Override
        public PWCreditCardType createFromParcel(Parcel parcel) {
            return PWCreditCardType.values()[parcel.readInt()];
        }

        @Override
        public PWCreditCardType[] newArray(int size) {
            return new PWCreditCardType[size];
        }
    };
}
