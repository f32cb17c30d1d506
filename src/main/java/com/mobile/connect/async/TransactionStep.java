/*
 * Records a transaction's state for one operation type, along with the state a success should lead
 * to. validate reports whether the current state allows that type. The builders and validators in
 * this package call getState on failure to reset the transaction.
 */
package com.mobile.connect.async;

import com.mobile.connect.error.PWError;
import com.mobile.connect.transaction.Transaction;
import com.mobile.connect.transaction.TransactionState;

public class TransactionStep {

    private Transaction transaction;
    private TransactionType type;
    private TransactionState currentState;
    /**
     * Set equal to currentState and never changed in this class, so getState returns the state at
     * construction.
     */
    private TransactionState state;
    private TransactionState nextState;

    public TransactionStep(final Transaction transaction, final TransactionType type) {
        this.transaction = transaction;
        this.type = type;
        this.currentState = transaction.getState();
        this.state = this.currentState;
        this.nextState = null;
        // nextState stays null when the state does not allow the type, for example CAPTURE on an
        // INITIALIZED_NOT_PROCESSED transaction.
        switch (type) {
            case PREAUTHORIZATION:
                if (currentState == TransactionState.INITIALIZED_NOT_PROCESSED) {
                    this.nextState = TransactionState.PREAUTHORIZED;
                }
                break;
            case CAPTURE:
                if (currentState == TransactionState.PREAUTHORIZED) {
                    this.nextState = TransactionState.COMPLETED_OK;
                }
                break;
            case DEBIT:
                if (currentState == TransactionState.INITIALIZED_NOT_PROCESSED) {
                    this.nextState = TransactionState.COMPLETED_OK;
                }
                break;
            case REGISTRATION:
                if (currentState == TransactionState.INITIALIZED_NOT_PROCESSED) {
                    this.nextState = TransactionState.COMPLETED_OK;
                }
                break;
        }
    }

    public PWError validate() {
        PWError error = null;
        switch (this.type) {
            case PREAUTHORIZATION:
                // This check runs first, so a repeated preauthorization reports
                // doublePreauthorization rather than transactionNotSubmittable.
                if (currentState == TransactionState.PREAUTHORIZED) {
                    error = PWError.doublePreauthorization();
                } else if (this.currentState != TransactionState.INITIALIZED_NOT_PROCESSED) {
                    error = PWError.transactionNotSubmittable();
                }
                break;
            case CAPTURE:
                if (this.currentState != TransactionState.PREAUTHORIZED) {
                    error = PWError.captureNotAllowed();
                }
                // Runs even after the state check and gives the same error. A token whose trimmed
                // length is 31 blocks a capture even from PREAUTHORIZED.
                if (this.transaction.getToken() == null
                        || this.transaction.getToken().trim().length() != 32) {
                    error = PWError.captureNotAllowed();
                }
                break;
            case DEBIT:
                if (this.currentState != TransactionState.INITIALIZED_NOT_PROCESSED) {
                    error = PWError.transactionNotSubmittable();
                }
                break;
            case REGISTRATION:
                if (this.currentState != TransactionState.INITIALIZED_NOT_PROCESSED) {
                    error = PWError.transactionNotSubmittable();
                }
                break;
        }
        // A null result means the operation may go ahead.
        return error;
    }

    public TransactionState getState() {
        return this.state;
    }

    public TransactionState getNextState() {
        return this.nextState;
    }
}
