/*
 * Operation types, each with the two-letter code sent as the transactionType form field.
 */
package com.mobile.connect.async;

public enum TransactionType {

    PREAUTHORIZATION("PA"),
    CAPTURE("CP"),
    DEBIT("DB"),
    REGISTRATION("RG");

    private final String code;

    TransactionType(final String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
