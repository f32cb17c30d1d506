package com.mobile.connect.payment;

/**
 * The kind of account data a payment params object carries. The BLANK_ variants name a scheme
 * without sending any account data for it.
 */
public enum PWPaymentScheme {

    GENERIC,
    TOKEN,
    CREDIT_CARD,
    DEBIT_CARD,
    DIRECT_DEBIT_NATIONAL,
    DIRECT_DEBIT_INTERNATIONAL,
    BLANK_CREDIT_CARD,
    BLANK_DEBIT_CARD,
    BLANK_DIRECT_DEBIT_INTERNATIONAL,
    BLANK_DIRECT_DEBIT_NATIONAL

}
