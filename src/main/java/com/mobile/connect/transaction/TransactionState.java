package com.mobile.connect.transaction;

/**
 * Lists the possible transaction states.
 */
public enum TransactionState {

    /**
     * The transaction has been initialized but was not yet processed.
     */
    INITIALIZED_NOT_PROCESSED,

    /**
     * The transaction was successfully preauthorized after initialization.
     */
    PREAUTHORIZED,

    /**
     * The payment was successfully executed.
     */
    COMPLETED_OK,



    /**
     * The transaction is in an unknown state.
     */
    UNKNOWN

}
