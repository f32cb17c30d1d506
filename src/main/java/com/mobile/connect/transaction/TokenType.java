/*
 * Maps payment schemes to two-letter token prefixes and back, so a token built as prefix, dot and
 * value can later reveal its scheme and have its prefix removed.
 */
package com.mobile.connect.transaction;

import com.mobile.connect.payment.PWPaymentScheme;

/* Token types, identified by a two-letter prefix followed by a dot
 */
public enum TokenType {

    PWCreditToken("cc", PWPaymentScheme.CREDIT_CARD),

    PWDirectDebitToken("dd", PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL),

    PWDebitCardToken("dc", PWPaymentScheme.DEBIT_CARD);

    private String prefix;

    private final PWPaymentScheme scheme;

    TokenType(String prefix, PWPaymentScheme scheme) {
       this.prefix = prefix;
       this.scheme = scheme;
    }

    public static TokenType fromScheme(PWPaymentScheme paymentScheme) {
        TokenType tokenType = null;
        // A null scheme makes the switch throw NullPointerException; a scheme with no case leaves
        // the result null.
        switch (paymentScheme) {
            case CREDIT_CARD : tokenType = PWCreditToken;
                break;
            // Both direct debit schemes share one prefix, so schemeOf on a token built from
            // DIRECT_DEBIT_NATIONAL returns DIRECT_DEBIT_INTERNATIONAL.
            case DIRECT_DEBIT_NATIONAL :
            case DIRECT_DEBIT_INTERNATIONAL : tokenType = PWDirectDebitToken;
                break;
            case DEBIT_CARD : tokenType = PWDebitCardToken;
                break;
        }
        return tokenType;
    }

    public static TokenType fromPrefix(String prefixLetters) {
        // A string shorter than two characters throws StringIndexOutOfBoundsException; an unknown
        // prefix returns null.
        String candidate = prefixLetters.substring(0, 2);
        if (candidate.equals(TokenType.PWCreditToken.prefix))
            return TokenType.PWCreditToken;
        else if (candidate.equals(TokenType.PWDirectDebitToken.prefix))
            return TokenType.PWDirectDebitToken;
        else if (candidate.equals(TokenType.PWDebitCardToken.prefix))
            return TokenType.PWDebitCardToken;
        return null;
    }

    /**
     * For example, value abc123 with CREDIT_CARD gives "cc.abc123".
     */
    public static String buildToken(String tokenValue, PWPaymentScheme paymentScheme) {
        return fromScheme(paymentScheme).prefix + "." + tokenValue;
    }

    public static PWPaymentScheme schemeOf(String payToken) {
        TokenType tokenType = fromPrefix(payToken);
        return tokenType != null ? tokenType.scheme: null;
    }

    /**
     * Drops the first three characters unchecked, so "cc.abc123" becomes "abc123".
     */
    public static String stripPrefix(String payToken) {
        return payToken.substring(3);
    }
}
