package com.mobile.connect.payment;

import android.os.Parcelable;

/**
 * A stored account offered beside the payment methods. Account is the implementation; the
 * checkout settings parcel every entry as one.
 */
public interface PWAccount extends Parcelable {
}
