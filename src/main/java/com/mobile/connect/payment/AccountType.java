/*
 * The two kinds of stored account.
 */
package com.mobile.connect.payment;

/**
 * The kind of a stored account: a credit card or a bank account for direct debit.
 */
public enum AccountType {

    /**
     * The activity maps this kind to a card method and every other kind to DIRECT_DEBIT.
     */
    CREDIT_CARD,
    DIRECT_DEBIT

}
