/*
 * One int constant, a compile-time literal copied wherever it is read.
 */
package com.mobile.connect.checkout;

public final class CheckoutBools
{

    public static final int connect_checkout_show_toasts = 0x7f0c0000;

}
