/*
 * Stores a stored-account token under token_token in a params value map and reads it back.
 * setToken is static and needs a concrete PaymentParams, while instances wrap any PWPaymentParams
 * for reading.
 */
package com.mobile.connect.payment.token;

import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParams;

public class TokenParams {

    private PWPaymentParams params;

    public TokenParams(PWPaymentParams params) {
        this.params = params;
    }

    public static TokenParams of(PWPaymentParams params) {
        return new TokenParams(params);
    }

    public static void setToken(PaymentParams paymentParams, String storedToken) {
        paymentParams.getValues().put("token_token", storedToken);
    }

    public String getToken() {
        return (String) params.getValues().get("token_token");
    }
}
