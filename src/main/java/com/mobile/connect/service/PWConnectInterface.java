package com.mobile.connect.service;

import com.mobile.connect.Environment;
import com.mobile.connect.error.ProviderNotInitializedException;
import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.transaction.Transaction;

/**
 * Client-facing operations. Every method except the listener and connect methods requires
 * connect() to have been called first.
 */
public interface PWConnectInterface {

    //
    // Parameters.
    //
    
    PaymentParamsFactory getPaymentHandler() throws ProviderNotInitializedException;
    
    //
    // Status and Events.
    //

    void addStatusListener(StatusListener listener);
    
    /**
     * Payment listeners receive success, error and completion callbacks for all operations started
     * through this interface.
     */
    void addPaymentListener(TransactionCallback listener);
    
    //
    // Set-up.
    //
    
    /**
     * Set up this instance to perform transactions to the given environment.
     */
    void connect(Environment environment, String providerToken, String schemeName) throws PWException;
    
    //
    // Auth.
    //
    
    /**
     * Authorizes the given transaction.
     */
    public void authorizeTransaction(Transaction transaction) throws PWException;
     
    /**
     * Authorizes a payment described by the given parameters.
     */
    public void authorizePayment(PWPaymentParams params) throws PWException;
	
	//
	// Operations.
	//
    
    void removeStatusListener(StatusListener statusListener);
    
    /**
     * Removing a listener that was never added has no effect.
     */
    void removePaymentListener(TransactionCallback paymentStatusListener);
    
    /**
     * Debit operation on the processor.
     */
    public void debitTransaction(Transaction transaction) throws PWException;
    
    /**
     * Debits a payment described by the given parameters.
     */
    public void debitPayment(PWPaymentParams params) throws PWException;

    /**
     * Refund operation on the processor.
     */
    void refundTransaction(Transaction transaction) throws PWException;
    
    /**
     * Refunds a payment described by the given parameters.
     */
    void refundPayment(final PWPaymentParams paymentParams) throws PWException;
    
}
