package com.mobile.connect.transaction;

import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParamsFactory;

/**
 * Interface to perform payment requests.
 */
public interface PaymentProcessor {

    /**
     * @param transaction The transaction to run the request on
     * @param callback Callback to notify possible errors or status change
     */
    void authorize(Transaction transaction, TransactionCallback callback) throws PWException;


    /**
     * @param transaction The transaction to run the request on
     * @param callback Callback to notify possible errors or status change
     * @param listener Listener notified of status changes
     */
    void authorizeWithListener(Transaction transaction, TransactionCallback callback, StatusListener listener) throws PWException;

    /**
     * @param paymentParams Payment parameters
     * @param callback Callback to notify possible errors or status change
     */
    void submitPayment(PWPaymentParams paymentParams, TransactionCallback callback) throws PWException;


    /**
     * PWError.captureNotAllowed (1205) covers a transaction that was not preauthorized first.
     */
    void capture(Transaction transaction, TransactionCallback callback) throws PWException;


    /**
     * PWError.doublePreauthorization (1206) covers preauthorizing the same transaction twice.
     */
    void preauthorize(PWPaymentParams paymentParams, TransactionCallback callback) throws PWException;


    /**
     * @param paymentParams Payment parameters
     * @param callback Callback to notify possible errors or status change
     */
    void purchase(PWPaymentParams paymentParams, TransactionCallback callback) throws PWException;

    /**
     * BaseProcessor returns null here, so callers must handle a missing factory.
     */
    public PaymentParamsFactory getScheme();

}
