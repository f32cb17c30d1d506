package com.mobile.connect;

import android.content.Context;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.transaction.PaymentProcessor;
import com.mobile.connect.async.AsyncProvider;
import com.mobile.connect.util.BuildInfo;

/**
 * PaymentProvider provides an API to create Transactions and perform
 * payment requests.
 */
public class PaymentProvider {
    public static final String version = BuildInfo.version();


    /**
     * Creates a new transaction via an {@link AsyncProvider} to perform authorization and submission of payment
     * requests
     * @param context is the associated context, typically the current activity
     * @param environment LIVE or TEST environment.
     * @param merchantId identifier of the merchant, must not be empty
     * @param apiKey the first value is used and must have 32 characters
     * @return a reference to the transaction
     * @throws PWException if the parameters merchantId and apiKey are missing or invalid
     */
    public static PaymentProcessor createTransaction(Context context, Environment environment, String merchantId, String... apiKey) throws PWException {
        // merchantId must be non-null and contain a non-whitespace character; this and an invalid
        // apiKey raise the same invalidIdentifiers error.
        if (merchantId != null && merchantId.trim().length() != 0) {
            // Only apiKey[0] is checked and used, and its length is counted after trim, so
            // surrounding whitespace is stripped before it is passed on.
            if (apiKey != null && apiKey.length != 0 && apiKey[0] != null && apiKey[0].trim().length() == 32) {
                return new AsyncProvider(context, environment, merchantId, apiKey[0].trim());
            } else {
                throw new PWException(PWError.invalidIdentifiers());
            }
        } else {
            throw new PWException(PWError.invalidIdentifiers());
        }
    }

}
