/*
 * Holds ten layout-named int constants, 0x7f030003 to 0x7f03000c, one apart in declaration order;
 * as static final literals, they are compiled into the classes that read them.
 */
package com.mobile.connect.checkout;

public final class CheckoutLayouts {

    public static final int connect_checkout_choose_payment = 0x7f030003;
    public static final int connect_checkout_choose_payment_item = 0x7f030004;
    public static final int connect_checkout_choose_payment_stored_account = 0x7f030005;
    public static final int connect_checkout_insert_cc_payment_data = 0x7f030006;
    public static final int connect_checkout_insert_dd_payment_data = 0x7f030007;
    public static final int connect_checkout_review_account = 0x7f030008;
    public static final int connect_checkout_review_cc_payment_data = 0x7f030009;
    public static final int connect_checkout_review_dd_payment_data = 0x7f03000a;
    /**
     * template and transaction_execute close the range at 0x7f03000b and 0x7f03000c.
     */
    public static final int connect_checkout_template = 0x7f03000b;
    public static final int connect_checkout_transaction_execute = 0x7f03000c;

}
