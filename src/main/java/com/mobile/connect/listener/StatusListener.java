package com.mobile.connect.listener;

import com.mobile.connect.transaction.Transaction;

/**
 * Listener interface to receive status updates during transaction setup or use
 *
 * @see com.mobile.connect.transaction.PaymentProcessor#authorizeWithListener(Transaction, TransactionCallback, StatusListener)
 */
public interface StatusListener {

    /**
     * @param message Status message
     * @param transaction The transaction that is setup
     */
    public abstract void onStatusChanged(String message, Transaction transaction);

}
