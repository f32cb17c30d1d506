package com.mobile.connect.listener;

import com.mobile.connect.error.PWError;
import com.mobile.connect.transaction.Transaction;

/**
 * Callback interface for payment requests
 */
public interface TransactionCallback {


    /**
     * Called on successful execution of a payment operation
     * @param transaction The transaction associated with the request.
     */
    void onSuccess(Transaction transaction);

    /**
     * Called on encountering an error during execution of a payment operation
     * @param transaction The transaction associated with the request.
     * @param error Error created during handling of the payment request
     */
    void onError(Transaction transaction, PWError error);


    /**
     * Implementations must provide all four callbacks; none has a default body.
     */
    void onCompleted(Transaction transaction);

    void onCompletedWithError(Transaction transaction, PWError error);

}
