/*
 * Holds eighty-two view-id int constants grouped by name prefix and declared in name order rather
 * than value order. Their literals cover 0x7f0e0027 through 0x7f0e0078 with no gap and no repeat,
 * and each prefix group takes one unbroken block of that range. Because they are static final
 * literals, the values are copied into calling classes at compile time, so changing one means
 * rebuilding those callers.
 */
package com.mobile.connect.checkout;

public final class CheckoutIds {

    /**
     * The choose_payment group has eight values, 0x7f0e0027 to 0x7f0e002e. Name order differs from
     * value order: item_description is 0x7f0e002a, while list, declared later, holds the lowest
     * value, 0x7f0e0027.
     */
    public static final int connect_checkout_choose_payment_item_description = 0x7f0e002a;
    public static final int connect_checkout_choose_payment_item_icon = 0x7f0e0028;
    public static final int connect_checkout_choose_payment_item_select = 0x7f0e0029;
    public static final int connect_checkout_choose_payment_list = 0x7f0e0027;
    public static final int connect_checkout_choose_payment_stored_account_description = 0x7f0e002e;
    public static final int connect_checkout_choose_payment_stored_account_icon = 0x7f0e002b;
    public static final int connect_checkout_choose_payment_stored_account_select = 0x7f0e002c;
    public static final int connect_checkout_choose_payment_stored_account_title = 0x7f0e002d;
    /**
     * The insert_cc_payment_data group has eleven values, 0x7f0e002f to 0x7f0e0039, and continues
     * directly after the choose_payment block. iconwrapper holds the lowest value and button the
     * highest.
     */
    public static final int connect_checkout_insert_cc_payment_data_button = 0x7f0e0039;
    public static final int connect_checkout_insert_cc_payment_data_ccnumber = 0x7f0e0033;
    public static final int connect_checkout_insert_cc_payment_data_cvv = 0x7f0e0038;
    public static final int connect_checkout_insert_cc_payment_data_expiry = 0x7f0e0034;
    /**
     * expiry_month and expiry_year sit at 0x7f0e0036 and 0x7f0e0037, after textwrapper at
     * 0x7f0e0035, not next to expiry at 0x7f0e0034.
     */
    public static final int connect_checkout_insert_cc_payment_data_expiry_month = 0x7f0e0036;
    public static final int connect_checkout_insert_cc_payment_data_expiry_year = 0x7f0e0037;
    public static final int connect_checkout_insert_cc_payment_data_iconwrapper = 0x7f0e002f;
    public static final int connect_checkout_insert_cc_payment_data_name = 0x7f0e0032;
    public static final int connect_checkout_insert_cc_payment_data_payment_method_hint = 0x7f0e0030;
    public static final int connect_checkout_insert_cc_payment_data_payment_method_icon = 0x7f0e0031;
    public static final int connect_checkout_insert_cc_payment_data_textwrapper = 0x7f0e0035;
    /**
     * The insert_dd_payment_data group has twelve values, 0x7f0e003a to 0x7f0e0045.
     */
    public static final int connect_checkout_insert_dd_payment_data_account = 0x7f0e0043;
    public static final int connect_checkout_insert_dd_payment_data_bank = 0x7f0e0044;
    public static final int connect_checkout_insert_dd_payment_data_button = 0x7f0e0045;
    public static final int connect_checkout_insert_dd_payment_data_contrywrapper = 0x7f0e003f;
    /**
     * The four country-related names take 0x7f0e003e to 0x7f0e0042, with country lowest, followed
     * by contrywrapper, country_prefix, country_spinner and country_fixed.
     */
    public static final int connect_checkout_insert_dd_payment_data_country = 0x7f0e003e;
    public static final int connect_checkout_insert_dd_payment_data_country_fixed = 0x7f0e0042;
    public static final int connect_checkout_insert_dd_payment_data_country_prefix = 0x7f0e0040;
    public static final int connect_checkout_insert_dd_payment_data_country_spinner = 0x7f0e0041;
    public static final int connect_checkout_insert_dd_payment_data_iconwrapper = 0x7f0e003a;
    public static final int connect_checkout_insert_dd_payment_data_name = 0x7f0e003d;
    public static final int connect_checkout_insert_dd_payment_data_payment_method_hint = 0x7f0e003b;
    public static final int connect_checkout_insert_dd_payment_data_payment_method_text = 0x7f0e003c;
    /**
     * The review_account group has thirteen values, 0x7f0e0046 to 0x7f0e0052. Each of name,
     * ccnumber, expiry and cvv has a _prefix partner exactly one below it, for example cvv_prefix
     * at 0x7f0e004f and cvv at 0x7f0e0050.
     */
    public static final int connect_checkout_review_account_button = 0x7f0e0051;
    public static final int connect_checkout_review_account_ccnumber = 0x7f0e004c;
    public static final int connect_checkout_review_account_ccnumber_prefix = 0x7f0e004b;
    public static final int connect_checkout_review_account_cvv = 0x7f0e0050;
    public static final int connect_checkout_review_account_cvv_prefix = 0x7f0e004f;
    public static final int connect_checkout_review_account_expiry = 0x7f0e004e;
    public static final int connect_checkout_review_account_expiry_prefix = 0x7f0e004d;
    public static final int connect_checkout_review_account_iconwrapper = 0x7f0e0046;
    public static final int connect_checkout_review_account_name = 0x7f0e004a;
    public static final int connect_checkout_review_account_name_prefix = 0x7f0e0049;
    public static final int connect_checkout_review_account_payment_method_hint = 0x7f0e0047;
    public static final int connect_checkout_review_account_payment_method_icon = 0x7f0e0048;
    public static final int connect_checkout_review_account_store_account_data = 0x7f0e0052;
    /**
     * The review_cc_payment_data group uses the same thirteen names as review_account, each with a
     * value exactly 0xd higher. For example, cvv is 0x7f0e0050 there and 0x7f0e005d here, so this
     * block spans 0x7f0e0053 to 0x7f0e005f.
     */
    public static final int connect_checkout_review_cc_payment_data_button = 0x7f0e005e;
    public static final int connect_checkout_review_cc_payment_data_ccnumber = 0x7f0e0059;
    public static final int connect_checkout_review_cc_payment_data_ccnumber_prefix = 0x7f0e0058;
    public static final int connect_checkout_review_cc_payment_data_cvv = 0x7f0e005d;
    public static final int connect_checkout_review_cc_payment_data_cvv_prefix = 0x7f0e005c;
    public static final int connect_checkout_review_cc_payment_data_expiry = 0x7f0e005b;
    public static final int connect_checkout_review_cc_payment_data_expiry_prefix = 0x7f0e005a;
    public static final int connect_checkout_review_cc_payment_data_iconwrapper = 0x7f0e0053;
    public static final int connect_checkout_review_cc_payment_data_name = 0x7f0e0057;
    public static final int connect_checkout_review_cc_payment_data_name_prefix = 0x7f0e0056;
    public static final int connect_checkout_review_cc_payment_data_payment_method_hint = 0x7f0e0054;
    public static final int connect_checkout_review_cc_payment_data_payment_method_icon = 0x7f0e0055;
    public static final int connect_checkout_review_cc_payment_data_store_account_data = 0x7f0e005f;
    /**
     * The review_dd_payment_data group has thirteen values, 0x7f0e0060 to 0x7f0e006c. Each of
     * name, account, bank and country sits one above its _prefix partner.
     */
    public static final int connect_checkout_review_dd_payment_data_account = 0x7f0e0066;
    public static final int connect_checkout_review_dd_payment_data_account_prefix = 0x7f0e0065;
    public static final int connect_checkout_review_dd_payment_data_bank = 0x7f0e0068;
    public static final int connect_checkout_review_dd_payment_data_bank_prefix = 0x7f0e0067;
    public static final int connect_checkout_review_dd_payment_data_button = 0x7f0e006b;
    public static final int connect_checkout_review_dd_payment_data_country = 0x7f0e006a;
    public static final int connect_checkout_review_dd_payment_data_country_prefix = 0x7f0e0069;
    public static final int connect_checkout_review_dd_payment_data_iconwrapper = 0x7f0e0060;
    public static final int connect_checkout_review_dd_payment_data_name = 0x7f0e0064;
    public static final int connect_checkout_review_dd_payment_data_name_prefix = 0x7f0e0063;
    public static final int connect_checkout_review_dd_payment_data_payment_method_hint = 0x7f0e0061;
    public static final int connect_checkout_review_dd_payment_data_payment_method_icon = 0x7f0e0062;
    public static final int connect_checkout_review_dd_payment_data_store_account_data = 0x7f0e006c;
    /**
     * The template group has ten values, 0x7f0e006d to 0x7f0e0076. The header names fill
     * 0x7f0e006d to 0x7f0e0073, followed by footer, footer_text and content.
     */
    public static final int connect_checkout_template_content = 0x7f0e0076;
    public static final int connect_checkout_template_footer = 0x7f0e0074;
    public static final int connect_checkout_template_footer_text = 0x7f0e0075;
    public static final int connect_checkout_template_header = 0x7f0e006d;
    public static final int connect_checkout_template_header_amount = 0x7f0e0071;
    public static final int connect_checkout_template_header_close = 0x7f0e0073;
    public static final int connect_checkout_template_header_icon = 0x7f0e006f;
    public static final int connect_checkout_template_header_icon_border = 0x7f0e006e;
    public static final int connect_checkout_template_header_title = 0x7f0e0070;
    public static final int connect_checkout_template_header_vat = 0x7f0e0072;
    /**
     * The transaction_execute pair closes the range with indicator at 0x7f0e0077 and then hint at
     * 0x7f0e0078, the highest value in the class.
     */
    public static final int connect_checkout_transaction_execute_hint = 0x7f0e0078;
    public static final int connect_checkout_transaction_execute_indicator = 0x7f0e0077;

}
