/*
 * Exposes the service's payment operations to bound clients as a Binder. Listener and connect
 * calls are forwarded straight to the owning PWConnectService. Every parameter and transaction
 * call first checks that the service holds a payment processor, then hands the request to it with
 * the service as the callback. Clients must call connect successfully before any of those calls,
 * or they get ProviderNotInitializedException. Results reach clients only through the listeners
 * they registered on the service, which fans out the processor's callbacks.
 */
package com.mobile.connect.service;

import android.os.Binder;

import com.mobile.connect.Environment;
import com.mobile.connect.error.ProviderNotInitializedException;
import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.transaction.Transaction;

public class PWConnectBinder extends Binder implements PWConnectInterface {
	
	/**
	 * The owning service; the binder keeps no state of its own, so the connection and listener
	 * sets live there and are shared by all clients of this binder.
	 */
	private PWConnectService service;
	
	public PWConnectBinder(PWConnectService service) {
		this.service = service;
	}
	
	/**
	 * Guard used by every processor-backed call: the connection stays null until the service's
	 * connect has returned, so calling these methods earlier fails here with a checked exception
	 * instead of a NullPointerException.
	 */
	private void ensureConnected() throws ProviderNotInitializedException {
		if (service.getConnection() == null) {
			throw new ProviderNotInitializedException();
		}
	}
	
	//
	// Parameters and preset extraction.
	//
	
	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#getScheme()
	 */
	@Override
	public PaymentParamsFactory getPaymentHandler()  throws ProviderNotInitializedException {
	    ensureConnected();
		return service.getConnection().getScheme();
	}
	
	//
	// Set-up.
	//

	/**
	 * @see com.mobile.connect.service.PWConnectService#addStatusListener(com.mobile.connect.listener.StatusListener)
	 */
	@Override
	public void addStatusListener(StatusListener listener) {
		this.service.addStatusListener(listener);
	}
	
	/**
	 * @see com.mobile.connect.service.PWConnectService#addPaymentListener(com.mobile.connect.listener.TransactionCallback)
	 */
	@Override
	public void addPaymentListener(TransactionCallback listener) {
	    this.service.addPaymentListener(listener);
	}
	
	/**
	 * @see com.mobile.connect.service.PWConnectService#connect(com.mobile.connect.Environment, java.lang.String, java.lang.String...)
	 */
	@Override
	public void connect(Environment environment, String providerToken, String schemeName) throws PWException {
		// The single scheme name becomes a one-element array for the service's varargs parameter.
		this.service.connect(environment, providerToken, schemeName);
	}
	
	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#authorize
	 */
	@Override
	public void authorizeTransaction(Transaction transaction) throws PWException {
	    ensureConnected();
		// The service is passed as the callback, so outcome events come back to it and are relayed
		// to every registered payment listener rather than to the caller directly.
		service.getConnection().authorize(transaction, service);
	}

	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#submitPayment
	 */
	@Override
	public void authorizePayment(PWPaymentParams params) throws PWException {
	    ensureConnected();
		service.getConnection().submitPayment(params, service);
	}
	
	//
	// Operations.
	//
	
	/**
	 * @see com.mobile.connect.service.PWConnectService#removeStatusListener(com.mobile.connect.listener.StatusListener)
	 */
	@Override
	public void removeStatusListener(StatusListener listener) {
		this.service.removeStatusListener(listener);
	}
	
	/**
	 * @see com.mobile.connect.service.PWConnectService#removePaymentListener(com.mobile.connect.listener.TransactionCallback)
	 */
	@Override
	public void removePaymentListener(TransactionCallback paymentStatusListener) {
	    this.service.removePaymentListener(paymentStatusListener);
	}

	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#capture
	 */
	@Override
	public void debitTransaction(Transaction transaction) throws PWException {
	    ensureConnected();
		service.getConnection().capture(transaction, service);
	}

	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#preauthorize
	 */
	@Override
	public void debitPayment(PWPaymentParams params) throws PWException {
	    ensureConnected();
		service.getConnection().preauthorize(params, service);
	}

	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#authorizeWithListener
	 */
	@Override
	public void refundTransaction(Transaction transaction) throws PWException {
	    ensureConnected();
		service.getConnection().authorizeWithListener(transaction, service, service);
	}

	/**
	 * @see com.mobile.connect.transaction.PaymentProcessor#purchase
	 */
	@Override
	public void refundPayment(PWPaymentParams paymentParams) throws PWException {
	    ensureConnected();
		service.getConnection().purchase(paymentParams, service);
	}
}
