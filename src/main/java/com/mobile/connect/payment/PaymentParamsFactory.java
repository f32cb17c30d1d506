package com.mobile.connect.payment;

import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * Every method may throw PWException when a field fails validation. The create methods start from
 * an amount, a currency and a subject. The add methods start from existing params and supply only
 * the scheme-specific fields. Expiry year and month are passed as strings:
 * DefaultPaymentParamsFactory requires exactly four and two characters, for example "2027" and
 * "03". The cvv may be null, and so may the bank name. Account numbers and bank identifiers may
 * contain dashes, which are removed before storing.
 */
public interface PaymentParamsFactory {

    /**
     * Creates a {@link PWPaymentParams} object for a generic payment
     *
     * @param amount amount of the payment
     * @param currency currency code
     * @param subject payment description
     * @return the created payment params
     */
    PWPaymentParams createGenericParams(double amount, PWCurrency currency, String subject) throws PWException;

    /**
     * Creates a {@link PWPaymentParams} object for a payment via stored account
     *
     * @param amount amount of the payment
     * @param currency currency code
     * @param subject payment description
     * @param storedToken token of the stored account representing the bank account or credit card to use
     * @return the created payment params
     */
    PWPaymentParams createTokenParams(double amount, PWCurrency currency, String subject, String storedToken) throws PWException;

    /**
     * Creates a {@link PWPaymentParams} object for a payment via credit card data
     *
     * @param amount amount of the payment
     * @param currency currency code
     * @param subject payment description
     * @return the created payment params
     */
    PWPaymentParams createCreditCardParams(double amount, PWCurrency currency, String subject, String cardHolderName, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException;

    /**
     * Creates a {@link PWPaymentParams} object for a payment via bank account data
     *
     * @param amount amount of the payment
     * @param currency currency code
     * @param subject payment description
     * @return the created payment params
     */
    PWPaymentParams createDirectDebitParams(double amount, PWCurrency currency, String subject, String name, String accountNumber, String bankIdentifier, String bankCountry, String bankName) throws PWException;

    /**
     * Supplies a {@link PWPaymentParams} object with a token to a stored account
     *
     * @param paymentParams params to copy
     * @param storedToken token of the stored account representing the bank account or credit card to use
     * @return copy of given params with stored token supplied
     */
    PWPaymentParams addToken(PWPaymentParams paymentParams, String storedToken) throws PWException;

    /**
     * Supplies a {@link PWPaymentParams} object with credit card data
     *
     * @param paymentParams params to copy
     * @return copy of given params with credit card data supplied
     */
    PWPaymentParams addCreditCard(PWPaymentParams paymentParams, String cardHolder, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException;

    /**
     * Supplies a {@link PWPaymentParams} object with bank account data
     *
     * @param paymentParams params to copy
     * @return copy of given params with bank account data supplied
     */
    PWPaymentParams addDirectDebit(PWPaymentParams paymentParams, String holderName, String accountNumber, String bankIdentifier, String bankCountryCode, String bankName) throws PWException;
}
