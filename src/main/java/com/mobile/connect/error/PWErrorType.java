package com.mobile.connect.error;

/**
 * Enum that lists all error types that can occur.
 */
public enum PWErrorType {

    PWPaymentParamsError,

    PWProcessorError,

    PWSecurityError,

    PWTransactionStateError,

    /**
     * Type of the general, connection and malformed-response errors in PWError.
     */
    PWSytemError,

    PWAuthenticationError

}
