package com.mobile.connect.error;

/**
 * Exception that indicates that execution of an operation is not possible
 * because the payment provider has not been initialized.
 */
public class ProviderNotInitializedException extends PWException {

    /**
     * Always carries error 1005 of type PWSytemError.
     */
    public ProviderNotInitializedException() {
        super(PWError.providerNotInitialized());
    }

}
