/*
 * Keeps the fixed payment data in final fields and the account data in two mutable maps that
 * getValues and getCriteria hand out directly. Two constructors exist: one for new params, which
 * requires a currency, and one that copies existing params under another scheme. The customer,
 * capture and location getters always return null.
 */
package com.mobile.connect.payment;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment params as the factory builds them. No customer name, address, contact, capture method
 * or location is collected, so those are sent empty.
 */
public class PaymentParams implements PWPaymentParams {

    private final double amount;

    private final PWCurrency currency;

    private final PWPaymentScheme paymentScheme;

    private final String usage;

    /**
     * The only mutable field; it starts null for new params.
     */
    private String customIdentifier;

    /**
     * Returned directly by getValues, so the helpers' writes land here.
     */
    private final Map<String, Object> values;

    private final Map<String, String> criteria;

    /**
     * @param subject payment description, returned by getUsage
     * @throws PWException invalidCurrency when currency is null
     */
    public PaymentParams(double amount, PWCurrency currency, PWPaymentScheme paymentScheme, String subject) throws PWException {
        // The check runs before any field is set. paymentScheme and subject are not checked and
        // may be null.
        PWException.requireNonNull(currency, PWError.invalidCurrency());
        this.amount = amount;
        this.currency = currency;
        this.paymentScheme = paymentScheme;
        this.usage = subject;
        // Both maps start empty; the payment handler's builders fill them.
        this.values = new HashMap<String, Object>();
        this.criteria = new HashMap<String, String>();
    }

    /**
     * Copies source under another scheme. The values and criteria are copied, so later writes to
     * either object do not reach the other.
     */
    public PaymentParams(PWPaymentParams source, PWPaymentScheme paymentScheme) {
        // Does not repeat the currency check, so a null currency in source is carried over.
        this.amount = source.getAmount();
        this.currency = source.getCurrency();
        this.paymentScheme = paymentScheme;
        this.usage = source.getUsage();
        this.customIdentifier = source.getCustomIdentifier();
        // A new map holding the same value objects, so a mutable value object is still shared with
        // source.
        this.values = new HashMap<String, Object>(source.getValues());
        this.criteria = new HashMap<String, String>(source.getCriteria());
    }

    @Override
    public PWPaymentScheme getPaymentScheme() {
        return paymentScheme;
    }

    @Override
    public Map<String, Object> getValues() {
        // The live map, not a copy.
        return values;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public PWCurrency getCurrency() {
        return currency;
    }

    @Override
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    @Override
    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    @Override
    public Map<String, String> getCriteria() {
        return criteria;
    }

    @Override
    public String getUsage() {
        return usage;
    }

    @Override
    public String getGivenName() {
        // No customer data is collected, so this and the following getters return null.
        return null;
    }

    @Override
    public String getFamilyName() {
        return null;
    }

    @Override
    public String getStreet() {
        return null;
    }

    @Override
    public String getZip() {
        return null;
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getIp() {
        return null;
    }

    @Override
    public CaptureMethod getCaptureMethod() {
        return null;
    }

    @Override
    public Location getLocation() {
        return null;
    }
}
