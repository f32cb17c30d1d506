package com.mobile.connect.transaction;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * Class that represents a transaction, which aggregates all information
 * related to a specific payment.
 */
public class DefaultTransaction implements Transaction{

    /**
     * Internal state of the transaction
     */
    private TransactionState state;

    /**
     * Transaction token
     */
    private String token;

    /**
     * Identifier of the merchant to perform the payment
     */
    private String merchantId;

    /**
     * Order identifier
     */
    private String orderId;

    /**
     * Transaction reference
     */
    private String reference;

    /**
     * String description of the transaction
     */
    private String description;

    /**
     * Redirect URL of the transaction
     */
    private String redirectUrl;

    /**
     * Stored as passed in; getParams returns this same reference.
     */
    private PWPaymentParams params;

    /**
     * Sets the current transaction state
     *
     * @param state {@link TransactionState} Transaction state
     */
    @Override
    public void setState(TransactionState state) {
        this.state = state;
    }

    /**
     * Sets {@link #orderId}
     *
     * @param orderId order identifier
     */
    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String getReference() {
        return reference;
    }

    @Override
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public PWPaymentParams getParams() {
        return params;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public TransactionState getState() {
        return state;
    }

    /**
     * Leaves every field null, including state, until the setters are called.
     */
    protected DefaultTransaction() {

    }

    /**
     * Every transaction built this way starts as INITIALIZED_NOT_PROCESSED; params are validated
     * in create, not here.
     */
    protected DefaultTransaction(PWPaymentParams params, String merchantId, String token) {
        this.params = params;
        this.merchantId = merchantId;
        this.token = token;
        this.state = TransactionState.INITIALIZED_NOT_PROCESSED;
    }

    /**
     * Creates a new Transaction
     * @param params The payment parameters to use
     * @param merchantId The merchant identifier to use
     * @param token The transaction token, may be null
     * @return the created transaction
     * @throws PWException if any parameter is missing or invalid
     */
    static DefaultTransaction create(PWPaymentParams params, String merchantId, String token) throws PWException {
        // The checks run in order, so params is known to be non-null before getAmount and
        // getCurrency are read; the first failing check is thrown.
        PWException.requireNonNull(params, PWError.nullPaymentParams());
        // Zero passes; only a negative amount fails, e.g. 0 is accepted and -1 raises error 1101.
        PWException.require(params.getAmount() >= 0, PWError.invalidAmount());
        // Only the currency's presence is checked here; a null value raises error 1199 naming
        // "currency".
        PWException.requireNonNull(params.getCurrency(), PWError.invalidPaymentParameter("currency"));
        // merchantId and token are not checked and may be null.
        return new DefaultTransaction(params, merchantId, token);
    }

    public String getToken() {
        return token;
    }


    public String getOrderId() {
        return orderId;
    }


    /**
     * Not part of Transaction; callers need the DefaultTransaction type to set the reference.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }


    /**
     * @param description Human-readable description of the transaction
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

}
