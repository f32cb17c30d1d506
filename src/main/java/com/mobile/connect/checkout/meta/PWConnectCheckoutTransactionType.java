/*
 * Holds the payment kind the checkout settings choose, which pay reads to pick the service call.
 * Parcels carry only the ordinal, read back as an index into values().
 */
package com.mobile.connect.checkout.meta;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the checkout pays: DEBIT takes the amount at once, PREAUTHORIZATION only reserves it for a
 * later capture. Parcels carry only the ordinal.
 */
public enum PWConnectCheckoutTransactionType implements Parcelable {

    /**
     * The first constant, ordinal 0 in parcels.
     */
    DEBIT,
    PREAUTHORIZATION;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Adding or reordering constants changes which type an existing parcel's ordinal stands
        // for.
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<PWConnectCheckoutTransactionType> CREATOR = new Creator<PWConnectCheckoutTransactionType>() {
        @Override
        public PWConnectCheckoutTransactionType createFromParcel(Parcel parcel) {
            return PWConnectCheckoutTransactionType.values()[parcel.readInt()];
        }

        @Override
        public PWConnectCheckoutTransactionType[] newArray(int size) {
            return new PWConnectCheckoutTransactionType[size];
        }
    };
}
