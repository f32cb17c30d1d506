/*
 * Contract for a payment's mutable record, implemented by DefaultTransaction: getters and setters
 * for its token, state and order identifier, setters for redirect URL and description, and read
 * access to reference and payment parameters.
 */
package com.mobile.connect.transaction;

import com.mobile.connect.payment.PWPaymentParams;

public interface Transaction {

    public abstract String getToken();

    public abstract void setState(TransactionState state);

    public abstract void setToken(String token);

    public abstract String getOrderId();

    public abstract void setOrderId(String orderId);

    public abstract String getReference();

    public abstract void setRedirectUrl(String redirectUrl);

    public abstract PWPaymentParams getParams();

    public abstract void setDescription(String description);

    public abstract TransactionState getState();
}
