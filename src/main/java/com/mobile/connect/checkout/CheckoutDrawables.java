/*
 * Holds seventeen drawable-named int constants whose literals run from 0x7f02002c to 0x7f02003c,
 * one apart in declaration order, so no value repeats.
 */
package com.mobile.connect.checkout;

public final class CheckoutDrawables
{

    public static final int connect_checkout_background = 0x7f02002c;
    public static final int connect_checkout_close = 0x7f02002d;
    public static final int connect_checkout_fabric = 0x7f02002e;
    public static final int connect_checkout_header_close = 0x7f02002f;
    public static final int connect_checkout_list_disclosure = 0x7f020030;
    public static final int connect_checkout_payment_account = 0x7f020031;
    /**
     * These five payment names match the five brands that getCardBrandName in PaymentUtils maps:
     * amex, diners, jcb, mastercard and visa.
     */
    public static final int connect_checkout_payment_amex = 0x7f020032;
    public static final int connect_checkout_payment_diners = 0x7f020033;
    public static final int connect_checkout_payment_jcb = 0x7f020034;
    public static final int connect_checkout_payment_mastercard = 0x7f020035;
    public static final int connect_checkout_payment_visa = 0x7f020036;
    /**
     * Each shadow name has a plain and a _layer variant, declared next to each other with
     * consecutive values.
     */
    public static final int connect_checkout_shadow_bottom = 0x7f020037;
    public static final int connect_checkout_shadow_bottom_layer = 0x7f020038;
    public static final int connect_checkout_shadow_icon = 0x7f020039;
    public static final int connect_checkout_shadow_icon_layer = 0x7f02003a;
    public static final int connect_checkout_shadow_top = 0x7f02003b;
    public static final int connect_checkout_shadow_top_layer = 0x7f02003c;

}
