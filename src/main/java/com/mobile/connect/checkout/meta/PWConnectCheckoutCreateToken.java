/*
 * Lists the token choices the checkout settings can hold for each method. The activity offers the
 * store box only for a choice other than NEVER. Parcelling writes the ordinal and reads it back as
 * an index into values().
 */
package com.mobile.connect.checkout.meta;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the checkout offers to store the entered account data (the review screens' check box).
 * Parcels carry only the ordinal.
 */
public enum PWConnectCheckoutCreateToken implements Parcelable {

    /**
     * The only constant, so storing is never offered.
     */
    NEVER;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<PWConnectCheckoutCreateToken> CREATOR = new Creator<PWConnectCheckoutCreateToken>() {
        @Override
        public PWConnectCheckoutCreateToken createFromParcel(Parcel parcel) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException, and reordering
            // the constants changes what a parcel means.
            return PWConnectCheckoutCreateToken.values()[parcel.readInt()];
        }

        @Override
        public PWConnectCheckoutCreateToken[] newArray(int size) {
            return new PWConnectCheckoutCreateToken[size];
        }
    };
}
