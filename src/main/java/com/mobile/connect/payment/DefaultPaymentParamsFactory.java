/*
 * Builds PaymentParams objects for each payment scheme by pairing a PaymentParams constructor with
 * the helper that writes scheme-specific values into its value map. The create methods start from
 * amount, currency and subject. The add methods start from existing params, through the
 * PaymentParams constructor that takes params and a scheme. Token data goes in through
 * TokenParams.setToken, card data through CreditCardParams.fill and bank data through
 * DirectDebitAccountParams.fill. A PWException raised by the fill helpers passes straight to the
 * caller, so no params object is returned for rejected input.
 */
package com.mobile.connect.payment;

import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.directdebit.DirectDebitAccountParams;
import com.mobile.connect.payment.token.TokenParams;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;

public class DefaultPaymentParamsFactory implements PaymentParamsFactory {

    @Override
    public PWPaymentParams createGenericParams(double amount, PWCurrency currency, String subject) throws PWException {
        // No helper adds values here, so only what the constructor stores is present.
        return new PaymentParams(amount, currency, PWPaymentScheme.GENERIC, subject);
    }

    @Override
    public PWPaymentParams createTokenParams(double amount, PWCurrency currency, String subject, String storedToken) throws PWException {
        PaymentParams paymentParams = new PaymentParams(amount, currency, PWPaymentScheme.TOKEN, subject);
        // Unlike the card and bank paths, nothing checks the token; the value is written as given.
        TokenParams.setToken(paymentParams, storedToken);
        return paymentParams;
    }

    @Override
    public PWPaymentParams createCreditCardParams(double amount, PWCurrency currency, String subject, String cardHolderName, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {
        PaymentParams paymentParams = new PaymentParams(amount, currency, PWPaymentScheme.CREDIT_CARD, subject);
        CreditCardParams.fill(paymentParams, cardHolderName, type, number, expiryYear, expiryMonth, cvv);
        return paymentParams;
    }

    @Override
    public PWPaymentParams createDirectDebitParams(double amount, PWCurrency currency, String subject, String holderName, String accountNumber, String bankIdentifier, String bankCountryCode, String bankName) throws PWException {
        // The national direct-debit scheme is paired with account number and bank identifier data,
        // not IBAN data.
        PaymentParams paymentParams = new PaymentParams(amount, currency, PWPaymentScheme.DIRECT_DEBIT_NATIONAL, subject);
        DirectDebitAccountParams.fill(paymentParams, holderName, accountNumber, bankIdentifier, bankCountryCode, bankName);
        return paymentParams;
    }

    @Override
    public PWPaymentParams addToken(PWPaymentParams paymentParams, String storedToken) throws PWException {
        // Builds a new PaymentParams from the given params with the TOKEN scheme and writes the
        // token into that new object, which is what the method returns.
        PaymentParams tokenParams = new PaymentParams(paymentParams, PWPaymentScheme.TOKEN);
        TokenParams.setToken(tokenParams, storedToken);
        return tokenParams;
    }

    @Override
    public PWPaymentParams addCreditCard(PWPaymentParams paymentParams, String cardHolder, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {
        paymentParams = new PaymentParams(paymentParams, PWPaymentScheme.CREDIT_CARD);
        CreditCardParams.fill(paymentParams, cardHolder, type, number, expiryYear, expiryMonth, cvv);
        return paymentParams;
    }

    @Override
    public PWPaymentParams addDirectDebit(PWPaymentParams paymentParams, String holderName, String accountNumber, String bankIdentifier, String bankCountryCode, String bankName) throws PWException {
        paymentParams = new PaymentParams(paymentParams, PWPaymentScheme.DIRECT_DEBIT_NATIONAL);
        DirectDebitAccountParams.fill(paymentParams, holderName, accountNumber, bankIdentifier, bankCountryCode, bankName);
        return paymentParams;
    }

}
