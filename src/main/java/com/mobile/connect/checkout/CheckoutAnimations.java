/*
 * Four animation-named int constants; as compile-time constants, their values are copied into the
 * classes that use them.
 */
package com.mobile.connect.checkout;

public final class CheckoutAnimations
{

    public static final int slide_in_left = 0x7f040010;
    public static final int slide_in_right = 0x7f040011;
    public static final int slide_out_left = 0x7f040014;
    public static final int slide_out_right = 0x7f040015;

}
