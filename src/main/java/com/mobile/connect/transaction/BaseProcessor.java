package com.mobile.connect.transaction;

import android.content.Context;

import com.mobile.connect.Environment;
import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParamsFactory;

/**
 * Holds context, environment and merchant id for concrete processors; the payment operations
 * themselves are left to subclasses.
 */
public abstract class BaseProcessor implements PaymentProcessor {

    private Environment environment;

    private Context context;

    protected String merchantId;

    /**
     * Standard constructor
     * @param context to initialize with
     * @param environment to initialize with
     * @param merchantId to initialize with
     */
    public BaseProcessor(Context context, Environment environment, String merchantId) {
        this.environment =environment;
        this.context = context;
        this.merchantId = merchantId;
    }

    protected DefaultTransaction createTransaction(PWPaymentParams paymentParams) throws PWException {
        // The token starts as null; create throws PWException for null params, a negative amount
        // or a null currency.
        return DefaultTransaction.create(paymentParams, merchantId, null);
    }

    @Override
    public PaymentParamsFactory getScheme() {
        // No scheme factory by default; subclasses may override this.
        return null;
    }


    /**
     * Obtain this instance's context
     * @return context
     */
    protected Context getContext() {
        return this.context;
    }

}
