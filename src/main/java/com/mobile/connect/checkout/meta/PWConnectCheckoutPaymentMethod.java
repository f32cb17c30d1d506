/*
 * Describes each method the checkout can offer by an icon and a name resource for its screens. The
 * card constants share their names with PWCreditCardType, and the activity converts between the
 * two with valueOf in both directions. A parcel holds only the ordinal, so the declaration order
 * is the parcel format.
 */
package com.mobile.connect.checkout.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.connect.checkout.CheckoutDrawables;
import com.mobile.connect.checkout.CheckoutStrings;

/**
 * The payment methods the checkout can offer: the five card brands of PWCreditCardType, under
 * the same names, and direct debit. Parcels carry only the ordinal.
 */
public enum PWConnectCheckoutPaymentMethod implements Parcelable {

    /**
     * Renaming a card constant breaks the name match with PWCreditCardType that
     * onCardDataSubmitted and onAccountSelected depend on.
     */
    VISA(CheckoutDrawables.connect_checkout_payment_visa, CheckoutStrings.connect_checkout_payment_visa),
    MASTERCARD(CheckoutDrawables.connect_checkout_payment_mastercard, CheckoutStrings.connect_checkout_payment_mastercard),
    AMEX(CheckoutDrawables.connect_checkout_payment_amex, CheckoutStrings.connect_checkout_payment_amex),
    DINERS(CheckoutDrawables.connect_checkout_payment_diners, CheckoutStrings.connect_checkout_payment_diners),
    JCB(CheckoutDrawables.connect_checkout_payment_jcb, CheckoutStrings.connect_checkout_payment_jcb),
    /**
     * Has no icon.
     */
    DIRECT_DEBIT(0, CheckoutStrings.connect_checkout_payment_direct_debit);

    /**
     * A drawable id, or 0 when the method has no icon.
     */
    private final int iconResource;

    /**
     * A string id, never 0 for any constant here.
     */
    private final int descriptionResource;

    PWConnectCheckoutPaymentMethod(int iconResource, int descriptionResource) {
        this.iconResource = iconResource;
        this.descriptionResource = descriptionResource;
    }

    /**
     * The drawable id of the method's icon, 0 for none.
     */
    public int getIconResource() {
        return iconResource;
    }

    /**
     * The string id of the method's name.
     */
    public int getDescriptionResource() {
        return descriptionResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<PWConnectCheckoutPaymentMethod> CREATOR = new Creator<PWConnectCheckoutPaymentMethod>() {
        @Override
        public PWConnectCheckoutPaymentMethod createFromParcel(Parcel parcel) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            return PWConnectCheckoutPaymentMethod.values()[parcel.readInt()];
        }

        @Override
        public PWConnectCheckoutPaymentMethod[] newArray(int size) {
            return new PWConnectCheckoutPaymentMethod[size];
        }
    };
}
