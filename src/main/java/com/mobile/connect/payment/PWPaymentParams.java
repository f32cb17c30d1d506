/*
 * Defines the read-only view of one payment, plus the values and criteria maps that callers fill
 * in place. Everything except the custom identifier is fixed when the params are built. The
 * checkout sets that identifier just before paying.
 */
package com.mobile.connect.payment;

import java.util.Map;

/**
 * The data of one payment: amount, currency, scheme and the scheme's account values, which the
 * *Params helpers read and write through getValues. PaymentParams is the implementation.
 */
public interface PWPaymentParams {

    /**
     * Decides which of the values' keys belong to this payment.
     */
    PWPaymentScheme getPaymentScheme();

    /**
     * The scheme's account values by key (cc_, dd_, dc_ and token_ keys), shared with every view
     * of these params.
     */
    Map<String, Object> getValues();

    /**
     * In the currency's major units, as the activity formats it for the header.
     */
    double getAmount();

    PWCurrency getCurrency();

    /**
     * Set by the checkout from the settings' reference just before paying.
     */
    String getCustomIdentifier();

    void setCustomIdentifier(String customIdentifier);

    /**
     * Sent as one CRITERION.&lt;key&gt; field each.
     */
    Map<String, String> getCriteria();

    /**
     * The payment description, sent as PRESENTATION.USAGE when not null.
     */
    String getUsage();

    String getGivenName();

    String getFamilyName();

    String getStreet();

    String getZip();

    String getCity();

    String getState();

    String getCountry();

    String getEmail();

    String getIp();

    /**
     * Null when no capture method is asked for.
     */
    CaptureMethod getCaptureMethod();

    /**
     * Null when no location is known.
     */
    Location getLocation();

    /**
     * How a debit or preauthorization is captured; the code is sent as CRITERION.captureMethod.
     */
    interface CaptureMethod {

        String getCode();
    }

    /**
     * Where the payment is made, sent as the latitude, longitude and horizontalAccuracy criteria.
     */
    interface Location {

        String getLatitude();

        String getLongitude();

        String getHorizontalAccuracy();
    }
}
