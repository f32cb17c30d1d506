/*
 * Holds fifty-four string-named int constants, declared in name order with values one apart from
 * 0x7f07001a to 0x7f07004f, so no value repeats. The names fall into the prefix groups
 * layout_accessibility, layout_dummy, layout_hint, layout_text, library_name and payment. As
 * static final literals, the values are copied into callers at compile time, so any change
 * requires rebuilding those callers.
 */
package com.mobile.connect.checkout;

public final class CheckoutStrings {

    /**
     * The layout_accessibility group has four values, 0x7f07001a to 0x7f07001d.
     */
    public static final int connect_checkout_layout_accessibility_cancel_checkout = 0x7f07001a;
    public static final int connect_checkout_layout_accessibility_list_disclosure = 0x7f07001b;
    public static final int connect_checkout_layout_accessibility_originating_app_icon = 0x7f07001c;
    public static final int connect_checkout_layout_accessibility_payment_icon = 0x7f07001d;
    /**
     * The layout_dummy group has twelve values, 0x7f07001e to 0x7f070029. Names such as cc_number
     * recur in the hint and text groups as hint_cc_number and text_cc_number.
     */
    public static final int connect_checkout_layout_dummy_cc_cvv = 0x7f07001e;
    public static final int connect_checkout_layout_dummy_cc_expiry = 0x7f07001f;
    public static final int connect_checkout_layout_dummy_cc_number = 0x7f070020;
    public static final int connect_checkout_layout_dummy_country = 0x7f070021;
    public static final int connect_checkout_layout_dummy_dd_account_number = 0x7f070022;
    public static final int connect_checkout_layout_dummy_dd_bank_number = 0x7f070023;
    public static final int connect_checkout_layout_dummy_footer_text = 0x7f070024;
    public static final int connect_checkout_layout_dummy_header_amount = 0x7f070025;
    public static final int connect_checkout_layout_dummy_header_title = 0x7f070026;
    public static final int connect_checkout_layout_dummy_header_vat = 0x7f070027;
    public static final int connect_checkout_layout_dummy_name = 0x7f070028;
    public static final int connect_checkout_layout_dummy_transaction_run = 0x7f070029;
    /**
     * The layout_hint group has seven values, 0x7f07002a to 0x7f070030. The cc expiry has separate
     * month and year hints, while the dummy and text groups each have a single cc_expiry.
     */
    public static final int connect_checkout_layout_hint_cc_cvv = 0x7f07002a;
    public static final int connect_checkout_layout_hint_cc_expiry_month = 0x7f07002b;
    public static final int connect_checkout_layout_hint_cc_expiry_year = 0x7f07002c;
    public static final int connect_checkout_layout_hint_cc_number = 0x7f07002d;
    public static final int connect_checkout_layout_hint_dd_account = 0x7f07002e;
    public static final int connect_checkout_layout_hint_dd_bank = 0x7f07002f;
    public static final int connect_checkout_layout_hint_first_last_name = 0x7f070030;
    /**
     * The layout_text group has twenty-four values, 0x7f070031 to 0x7f070048, making it the
     * largest group.
     */
    public static final int connect_checkout_layout_text_cc_cvv = 0x7f070031;
    public static final int connect_checkout_layout_text_cc_expiry = 0x7f070032;
    public static final int connect_checkout_layout_text_cc_number = 0x7f070033;
    public static final int connect_checkout_layout_text_country = 0x7f070034;
    public static final int connect_checkout_layout_text_dd_account_number = 0x7f070035;
    public static final int connect_checkout_layout_text_dd_bank_number = 0x7f070036;
    public static final int connect_checkout_layout_text_first_last_name = 0x7f070037;
    /**
     * The footer steps run from step0 at 0x7f070038 to step3 at 0x7f07003b, so step n sits at
     * 0x7f070038 plus n.
     */
    public static final int connect_checkout_layout_text_footer_step0 = 0x7f070038;
    public static final int connect_checkout_layout_text_footer_step1 = 0x7f070039;
    public static final int connect_checkout_layout_text_footer_step2 = 0x7f07003a;
    public static final int connect_checkout_layout_text_footer_step3 = 0x7f07003b;
    public static final int connect_checkout_layout_text_header_amount = 0x7f07003c;
    public static final int connect_checkout_layout_text_header_vat = 0x7f07003d;
    public static final int connect_checkout_layout_text_name = 0x7f07003e;
    public static final int connect_checkout_layout_text_pay = 0x7f07003f;
    public static final int connect_checkout_layout_text_review_and_confirm = 0x7f070040;
    public static final int connect_checkout_layout_text_selected_payment_method = 0x7f070041;
    public static final int connect_checkout_layout_text_selected_payment_method_direct_debit = 0x7f070042;
    public static final int connect_checkout_layout_text_store_account_data = 0x7f070043;
    /**
     * Stored-account entries come in pairs of a base name and a _description variant, one pair for
     * credit_card and one for direct_debit_card.
     */
    public static final int connect_checkout_layout_text_stored_account_credit_card = 0x7f070044;
    public static final int connect_checkout_layout_text_stored_account_credit_card_description = 0x7f070045;
    public static final int connect_checkout_layout_text_stored_account_direct_debit_card = 0x7f070046;
    public static final int connect_checkout_layout_text_stored_account_direct_debit_card_description = 0x7f070047;
    public static final int connect_checkout_layout_text_stored_account_ending_with = 0x7f070048;
    /**
     * library_name stands alone at 0x7f070049, between the layout_text and payment groups.
     */
    public static final int connect_checkout_library_name = 0x7f070049;
    /**
     * The payment group has six values, 0x7f07004a to 0x7f07004f. It covers the same five brands
     * as the payment drawables, plus direct_debit, for which CheckoutDrawables has no entry.
     */
    public static final int connect_checkout_payment_amex = 0x7f07004a;
    public static final int connect_checkout_payment_diners = 0x7f07004b;
    public static final int connect_checkout_payment_direct_debit = 0x7f07004c;
    public static final int connect_checkout_payment_jcb = 0x7f07004d;
    public static final int connect_checkout_payment_mastercard = 0x7f07004e;
    public static final int connect_checkout_payment_visa = 0x7f07004f;

}
